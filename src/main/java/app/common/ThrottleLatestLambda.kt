/*
 * Throttles calls so the callback runs at most once per 600 ms window, always with the newest
 * value. Each call stores its value, but only a call with no running job launches a new one.
 */
package app.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class ThrottleLatestLambda(
    private val latestRef: Ref.ObjectRef<Any?>,
    private val jobRef: Ref.ObjectRef<Job?>,
    private val coroutineScope: CoroutineScope,
    private val callback: (Any?) -> Unit
) : (Any?) -> Unit {

    private val timeThrottle = 600L

    override fun invoke(value: Any?) {
        latestRef.element = value

        val previousJob = jobRef.element
        // A call made while a job runs only updates latestRef. For example, calls at 0, 100 and
        // 500 ms give one callback at 600 ms, carrying the 500 ms value.
        if (previousJob == null || previousJob.isCompleted) {
            jobRef.element = coroutineScope.launch {
                throttleLatestCoroutine(timeThrottle, latestRef, callback)
            }
        }
    }
}
