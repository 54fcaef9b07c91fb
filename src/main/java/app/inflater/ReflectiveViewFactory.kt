/*
 * Creates a view by reflection from its fully qualified class name. It first tries the (Context,
 * AttributeSet) constructor and falls back to a Context-only one. The listed reflective failures
 * are printed and yield null, while any other exception is rethrown.
 */
package app.inflater

import android.content.Context
import android.util.AttributeSet
import android.view.View
import io.github.inflationx.viewpump.FallbackViewCreator
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

class ReflectiveViewFactory : FallbackViewCreator {


    companion object {
        private val constructorSignature = arrayOf(Context::class.java, AttributeSet::class.java)
        private val contextOnlySignature = arrayOf(Context::class.java)
    }

    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet?
    ): View? {
        return try {
            val aClass = Class.forName(name)
            // asSubclass throws ClassCastException for a class that is not a View; it is not in
            // the handled list, so it propagates to the caller.
            val asSubclass = aClass.asSubclass(View::class.java)
            var constructor: Constructor<out View>
            var arguments: Array<out Any?>
            try {
                constructor = asSubclass.getConstructor(*constructorSignature)
                arguments = arrayOf<Any?>(context, attrs)
            } catch (e: NoSuchMethodException) {
                // If neither constructor exists, this NoSuchMethodException reaches the outer
                // catch and the result is null.
                constructor = asSubclass.getConstructor(*contextOnlySignature)
                arguments = arrayOf(context)
            }
            constructor.isAccessible = true
            constructor.newInstance(*arguments)
        } catch (e: Exception) {
            when (e) {
                is ClassNotFoundException -> e.printStackTrace()
                is NoSuchMethodException -> e.printStackTrace()
                is IllegalAccessException -> e.printStackTrace()
                is InstantiationException -> e.printStackTrace()
                is InvocationTargetException -> e.printStackTrace()
                else -> throw e
            }
            null
        }
    }
}
