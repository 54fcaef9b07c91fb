/*
 * Provider whose get calls one module method, chosen by the id fixed at construction, and casts
 * the module object to that method's module type.
 */
package di;

import di.analytics.AnalyticsModule;
import dorsalin.DorsalinModule;

import javax.inject.Provider;

/** Module providers: 19 the analytics SDK, 20 the crash reporter. */
public final class AnalyticsFactory implements Provider {
    private final int id;
    private final Object module;

    public AnalyticsFactory(int id, Object module) {
        this.id = id;
        this.module = module;
    }

    @Override
    public Object get() {
        switch (id) {
            // The module passed in must match the id, or this cast throws ClassCastException.
            case 19: return ((DorsalinModule) module).provideDorsalin();
            case 20: return ((AnalyticsModule) module).provideCrashlytics();
            default: throw new AssertionError(id);
        }
    }
}
