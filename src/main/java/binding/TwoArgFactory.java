package binding;

import android.content.Context;

import app.ble.dao.BleUnitsStorage;
import app.login.DevicesManager;
import buses.JourneyStateChangedBus;
import de.devland.esperandro.Esperandro;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import javax.inject.Provider;

/**
 * Factories of two arguments: 1 the devices manager, 2 and 3 a preference file of the given class
 * (the main settings and the user session).
 */
public final class TwoArgFactory implements Provider {
    private final Provider first;
    private final Provider second;
    private final int id;

    public TwoArgFactory(Provider first, Provider second, int id) {
        this.first = first;
        this.second = second;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 1: return new DevicesManager((BleUnitsStorage) first.get(), (JourneyStateChangedBus) second.get());
            case 2:
            // Here first supplies the Context and second the KClass of the preference interface,
            // turned into its Java class for Esperandro.
            case 3: return Esperandro.getPreferences(JvmClassMappingKt.getJavaClass((KClass) second.get()), (Context) first.get());
            // An unknown id throws AssertionError carrying the id.
            default: throw new AssertionError(id);
        }
    }
}
