/*
 * Abstract continuation base for lambdas that report a fixed arity and inherit their coroutine
 * context from the completion they are given.
 */
package coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class ArityLambda(
    override val arity: Int,
    completion: Continuation<Any?>?): ContextualContinuation(completion),
    FunctionBase<Any?> {

    constructor(arity: Int) : this(arity, null)

    /**
     * With no completion attached, the object prints in lambda form; otherwise it prints as a
     * continuation.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString() // for lambda
}
