package events

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * An app-wide bus: a LiveData that hands an observer only the values posted after it subscribed,
 * so an event is not replayed to screens that open later.
 */
open class Subject<T> : LiveData<T>() {

    private var posted = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The post count at subscription. The wrapper forwards a value only after a later setValue
        // raises the count, so the current value is never replayed.
        val since = posted
        super.observe(owner, Observer<T> { if (posted > since) observer.onChanged(it) })
    }

    override fun setValue(value: T) {
        // This is counted before super.setValue dispatches, so the wrappers already see the new
        // count. postValue also ends here on the main thread.
        posted++
        super.setValue(value)
    }

    /** Posts from any thread; on the main thread the observers get the value at once. */
    fun post(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}

/** A bus whose events carry no value. */
open class EventSubject : Subject<Unit?>()
