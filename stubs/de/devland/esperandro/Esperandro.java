// Stand-in for Esperandro's entry point (esperandro-api 2.2.0 has another interface): opens the
// generated preference class, ClassName$$Impl, for a preference interface.
package de.devland.esperandro;

import android.content.Context;

public final class Esperandro {

    private Esperandro() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(Class<T> preferenceClass, Context context) {
        try {
            Class<?> impl = Class.forName(preferenceClass.getName() + "$$Impl");
            return (T) impl.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No generated preferences for " + preferenceClass, e);
        }
    }
}
