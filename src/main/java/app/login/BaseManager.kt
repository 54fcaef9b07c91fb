package app.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class BaseManager<T> : CoroutineScope {

    open var value: T? = null
    protected var loading = false

    open fun reset() {
        value = null
        loading = false
        // Cancels the job held by this manager; a cancelled job stays cancelled, so coroutines
        // started in this scope after reset will not run.
        coroutineContext.cancel()
    }

    private val job = Job()

    final override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}
