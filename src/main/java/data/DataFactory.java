/*
 * Builds one of seven stores on demand by calling the matching DataModule method with whatever the
 * input provider returns. The id given at construction fixes which method runs and what type
 * input.get() is cast to. Each get() asks the input provider again and calls the module method
 * again.
 */
package data;

import cz.drariren.wddriver.database.WDDriverDatabase;
import cz.drariren.wddriver.preferences.debug_settings.DebugSettingsPref;
import cz.drariren.wddriver.preferences.main_settings.MainSettingsPref;
import cz.drariren.wddriver.preferences.user_session.UserSessionPref;

import javax.inject.Provider;

/**
 * The DataModule's providers under one class: the id picks the store, the input is the database or
 * the preference file it is built on.
 */
public final class DataFactory implements Provider {
    private final DataModule module;
    /**
     * Must provide a WDDriverDatabase for ids 0, 1, 3 and 6, a DebugSettingsPref for 2, a
     * MainSettingsPref for 4 and a UserSessionPref for 5, or the cast in get() throws
     * ClassCastException.
     */
    private final Provider input;
    /**
     * Chooses the branch in get(): only 0 to 6 are handled, and any other value throws
     * AssertionError carrying the id.
     */
    private final int id;

    public DataFactory(DataModule module, Provider input, int id) {
        this.module = module;
        this.input = input;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 0: return module.provideBleUnitsStorage((WDDriverDatabase) input.get());
            case 1: return module.provideBleServiceLogStorage((WDDriverDatabase) input.get());
            case 2: return module.provideDebugSettingsStorage((DebugSettingsPref) input.get());
            case 3: return module.provideJourneyPurposesStorage((WDDriverDatabase) input.get());
            case 4: return module.provideMainSettingsStorage((MainSettingsPref) input.get());
            case 5: return module.provideSessionStore((UserSessionPref) input.get());
            case 6: return module.provideVehiclesStorage((WDDriverDatabase) input.get());
            default: throw new AssertionError(id);
        }
    }
}
