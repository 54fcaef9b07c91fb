/*
 * Continuation base for restricted suspension, whose context is always EmptyCoroutineContext.
 */
package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal abstract class RestrictedContinuation(
    completion: Continuation<Any?>?
) : BaseContinuation(completion) {

    final override val context: CoroutineContext
        get() = EmptyCoroutineContext

    init {
        // Construction fails unless the completion is null or already uses that exact empty
        // context instance.
        require(completion == null || completion.context === EmptyCoroutineContext) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }
}
