/*
 * Continuation base that keeps a coroutine context and caches the continuation produced by that
 * context's interceptor until it is released.
 */
package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class ContextualContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {
    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * The first call asks the context's interceptor to wrap this continuation and stores the
     * result, or stores this object when no interceptor exists; later calls reuse it.
     */
    fun intercepted(): Continuation<Any?> = intercepted
        ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
            .also { intercepted = it }

    /**
     * Hands back only a wrapper that differs from this object, then marks the cache with
     * CompletedContinuation.
     */
    override fun releaseIntercepted() {
        val i = intercepted
        if (i != null && i !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(i)
        }
        intercepted = CompletedContinuation
    }
}
