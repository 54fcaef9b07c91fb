/*
 * Runs one of four tasks chosen by caseId, casting ref, first and second to the types that task
 * expects, so a mismatched combination fails at the cast with ClassCastException. Case 1 writes
 * two strings into a DrivingActivity's vehicle views. Case 2 delivers an HTTP response to a
 * ResponseCallback through a DelegatingCallback's call. Every caseId other than 0, 1 and 2 reports
 * second as a failure on that same call.
 */
package androidx.room

import android.widget.TextView
import cz.drariren.wddriver.R.id
import cz.drariren.wddriver.ui.driving.DrivingActivity
import http.CallAdapters
import http.HttpResponse
import http.ResponseCallback
import java.io.IOException

/**
 * Runnable that carries three objects and runs the task selected by [caseId].
 */
class ThreeArgRunnable(val ref: Any, val first: Any?, val second: Any?, val caseId: Int) :
    Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                val database = ref as InterceptedDatabase
                val sql = first as String
                val inputArguments = second as List<*>
                throw NullPointerException()
            }
            1 -> {
                // TextView.setText accepts null, so a null first or second leaves the matching
                // view empty instead of throwing.
                val activity = ref as DrivingActivity
                (activity.`_$_findCachedViewById`(id.license_plate) as TextView).setText(first as String?)
                (activity.`_$_findCachedViewById`(id.vehicle_model) as TextView).setText(second as String?)
            }
            2 -> {
                val delegating = ref as CallAdapters.ExecutorCall.DelegatingCallback
                val callback = first as ResponseCallback
                val response = second as HttpResponse
                // A response that arrives after the underlying call was cancelled goes to
                // onFailure with an IOException, so the callback does not get onResponse for a
                // cancelled call.
                if (delegating.call.delegate.isCanceled()) {
                    callback.onFailure(delegating.call, IOException("Canceled"))
                } else {
                    callback.onResponse(delegating.call, response)
                }
            }
            else -> {
                // The Throwable from second is passed on unchanged, paired with the delegating
                // callback's call.
                val delegating = ref as CallAdapters.ExecutorCall.DelegatingCallback
                val callback = first as ResponseCallback
                val thrown = second as Throwable
                callback.onFailure(delegating.call, thrown)
            }
        }
    }
}
