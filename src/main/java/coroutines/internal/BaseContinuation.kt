package coroutines.internal

import kotlin.coroutines.Continuation

/**
 * Base of the continuations here: keeps the completion that is resumed when this one finishes.
 */
internal abstract class BaseContinuation(
    val completion: Continuation<Any?>?
) : Continuation<Any?> {

    /** Nothing is intercepted at this level, so there is nothing to release. */
    protected open fun releaseIntercepted() {
    }
}
