/*
 * Provides by id: id 14 calls the module's provideDatabase with the context that input yields, and
 * every other id throws AssertionError. Each get() calls the module again.
 */
package core;

import android.content.Context;

import javax.inject.Provider;

/** Module providers with an input: 14 the database, opened for the app. */
public final class DatabaseFactory implements Provider {
    private final int id;
    private final AppModule module;
    private final Provider input;

    public DatabaseFactory(int id, AppModule module, Provider input) {
        this.id = id;
        this.module = module;
        this.input = input;
    }

    @Override
    public Object get() {
        if (id == 14) {
            return module.provideDatabase((Context) input.get());
        }
        throw new AssertionError(id);
    }
}
