// Stand-in for the SharedPreferenceActions interface of the Esperandro library. The served
// esperandro-api (2.2.0) declares another set of methods than the generated preference classes
// implement, so this holds the methods they override.
package de.devland.esperandro;

import android.content.Context;
import android.content.SharedPreferences;

public interface SharedPreferenceActions {
    boolean contains(String key);

    void remove(String key);

    void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void clearAll();

    void initDefaults();

    <V> V getValue(Context context, int keyId) throws UnknownKeyException;

    <V> void setValue(Context context, int keyId, V value) throws UnknownKeyException;

    /**
     * Thrown by getValue and setValue for a key that the preference class does not hold.
     */
    class UnknownKeyException extends Exception {
        public UnknownKeyException(String key) {
            super("Unknown key: " + key);
        }
    }
}
