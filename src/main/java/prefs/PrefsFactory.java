/*
 * Provider whose get delegates to one PrefsModule method chosen by the id fixed at construction.
 * An id other than 0, 1 or 2 is accepted by the constructor but throws AssertionError from get.
 */
package prefs;

import app.di.prefs.PrefsModule;

import javax.inject.Provider;

/** The PrefsModule's providers: 0 the debug settings, 1 the main settings, 2 the user session. */
public final class PrefsFactory implements Provider {
    private final PrefsModule module;
    private final int id;

    public PrefsFactory(PrefsModule module, int id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 0: return module.provideDebugSettingsPref();
            case 1: return module.provideMainSettingsPref();
            case 2: return module.provideUserSessionPref();
            default: throw new AssertionError(id);
        }
    }
}
