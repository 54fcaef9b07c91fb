/*
 * Builds one of three objects chosen by id, reading fresh values from its four providers on every
 * get() call and casting each to the type the chosen construction takes. Ids 3 and 4 create a new
 * object on each call. Id 5 opens a preferences file through Esperandro and reads only the first
 * two providers. An id outside 3 to 5 is accepted by the constructor and fails only when get()
 * runs, with an AssertionError carrying the id.
 */
package wiring;

import android.content.Context;

import app.settings.MainSettingsStorage;
import com.dorsalin.sdk.Dorsalin;
import de.devland.esperandro.Esperandro;
import debugsettings.DebugSettingsStorage;
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import session.SessionStore;
import ssl.ApiClient;
import tracking.ExponeaTracker;

import javax.inject.Provider;

/**
 * Factories of four arguments: 3 the analytics tracker, 4 the API client, 5 the debug settings file
 * (its logger and session bus are not needed to open it).
 */
public final class FourArgFactory implements Provider {
    /**
     * The four providers are positional: what each must supply depends on id, so their order has
     * to match the casts in get().
     */
    private final Provider first;
    private final Provider second;
    private final Provider third;
    private final Provider fourth;
    private final int id;

    public FourArgFactory(Provider first, Provider second, Provider third, Provider fourth, int id) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.id = id;
    }

    @Override
    public Object get() {
        // A provider yielding the wrong type surfaces here as a ClassCastException, not at
        // construction.
        switch (id) {
            case 3: return new ExponeaTracker((Context) first.get(), (MainSettingsStorage) second.get(), (SessionStore) third.get(), (Dorsalin) fourth.get());
            case 4: return new ApiClient((DebugSettingsStorage) first.get(), (NetworkFlipperPlugin) second.get(), (SessionStore) third.get(), (ExponeaTracker) fourth.get());
            // The argument order is reversed here: the second provider supplies a KClass, which is
            // turned into a Java class, and the first supplies the Context.
            case 5: return Esperandro.getPreferences(JvmClassMappingKt.getJavaClass((KClass) second.get()), (Context) first.get());
            default: throw new AssertionError(id);
        }
    }
}
