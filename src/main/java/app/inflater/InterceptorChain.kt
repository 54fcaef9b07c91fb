/*
 * Runs ViewPump interceptors in list order, each one receiving a chain positioned just past it so
 * its proceed call reaches the next.
 */
package app.inflater

import io.github.inflationx.viewpump.Interceptor
import io.github.inflationx.viewpump.InflateRequest
import io.github.inflationx.viewpump.InflateResult

class InterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: InflateRequest
) : Interceptor.Chain {
    override fun request(): InflateRequest {
        return request
    }

    override fun proceed(request: InflateRequest): InflateResult {
        // Calling proceed once the index has reached the list end throws instead of indexing past
        // it.
        if (interceptors.size <= index) throw AssertionError("no interceptors added to the chain")
        val chain = InterceptorChain(interceptors, index + 1, request)
        val interceptor = interceptors[index]
        return interceptor.intercept(chain)
    }


}
