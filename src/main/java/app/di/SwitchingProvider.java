/*
 * Turns AppDependencies into a Provider chosen by a fixed id: 0 returns the clock, 1 the App, 2
 * the Context, and any other id the logger. It stores no result, so each get() calls
 * AppDependencies again, and caching is left to the DoubleCheck that wraps it.
 */
package app.di;

import android.content.Context;

import cz.drariren.wddriver.App;

import javax.inject.Provider;

import dagger.internal.Preconditions;
import java.time.Clock;
import timber.log.Timber;

public final class SwitchingProvider implements Provider {
    public final AppDependencies dependencies;
    public final int switchId;

    public SwitchingProvider(AppDependencies dependencies, int switchId) {
        this.switchId = switchId;
        this.dependencies = dependencies;
    }

    @Override
    public final Object get() {
        // The id picks which dependency this provider hands out; any unknown id yields the logger
        switch (switchId) {
            case 0: {
                Clock clock = dependencies.getClock();
                // Throws NullPointerException if AppDependencies returns null, so a missing
                // dependency fails on first use rather than when the component is built.
                Preconditions.checkNotNullFromComponent(clock);
                return clock;
            }
            case 1: {
                App app = dependencies.getApp();
                Preconditions.checkNotNullFromComponent(app);
                return app;
            }
            case 2: {
                Context context = dependencies.getContext();
                Preconditions.checkNotNullFromComponent(context);
                return context;
            }
            default: {
                Timber.Tree logger = dependencies.getLogger();
                Preconditions.checkNotNullFromComponent(logger);
                return logger;
            }
        }
    }
}
