/*
 * Creates the view through the request's fallback factory, reporting the created view's class
 * name, or the requested name when creation yields null.
 */
package app.inflater

import io.github.inflationx.viewpump.Interceptor
import io.github.inflationx.viewpump.InflateResult

class ViewInflateInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val (name, context, attrs, parent, factory) = chain.request()
        val v = factory.onCreateView(parent, name, context, attrs)
        return InflateResult(v, v?.javaClass?.name ?: name, context, attrs)
    }
}
