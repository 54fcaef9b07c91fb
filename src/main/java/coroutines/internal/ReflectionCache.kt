/*
 * Holds the last-used set of reflected getter, setter and invoke methods, plus one shared set in
 * which all three are null.
 */
package coroutines.internal

import java.lang.reflect.Method

internal object ReflectionCache {
    @JvmField var lastRefs: MethodRefs? = null

    @JvmField val empty: MethodRefs = MethodRefs(null, null, null)

    class MethodRefs(
        @JvmField val getterMethod: Method?,
        @JvmField val setterMethod: Method?,
        @JvmField val invokeMethod: Method?
    )
}
