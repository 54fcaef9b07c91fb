package app.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

abstract class BaseManager<T> : CoroutineScope {

    /** The listener that the screen attached. */
    open var listener: T? = null
    /** Whether a screen has attached itself; reset() detaches it. */
    var loading = false

    open fun reset() {
        listener = null
        loading = false
        // Cancels the work in progress; the manager's job stays active, so it works again when a
        // screen attaches it anew.
        coroutineContext.cancelChildren()
    }

    private val job = Job()

    final override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}
