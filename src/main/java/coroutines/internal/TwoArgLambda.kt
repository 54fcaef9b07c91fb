/*
 * Restricted continuation base for two-argument lambdas; it prints in lambda form when it has no
 * completion.
 */
package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class TwoArgLambda(
    completion: Continuation<Any?>?
) : RestrictedContinuation(completion),
    FunctionBase<Any?> {

    override final val arity = 2

    final override fun toString(): String = if (completion == null) Reflection.renderLambdaToString(this) else super.toString() // for lambda
}
