package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Stands in for an intercepted continuation after it was released; it must never be used again.
 */
internal object CompletedContinuation : Continuation<Any?> {
    /**
     * Even reading the context throws, so any use after the release fails at once instead of
     * resuming again.
     */
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
