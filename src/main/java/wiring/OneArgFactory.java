/*
 * Builds a new object on each get() from the single provider's value, chosen by id 1 or 2, with
 * the value cast to what that constructor takes; any other id throws AssertionError carrying the
 * id.
 */
package wiring;

import ble.BleSyncHelper;
import session.SessionStore;
import ssl.ApiClient;
import wd.api.WdApiServiceClient;

import javax.inject.Provider;

/** Factories of one argument: 1 the BLE sync helper, 2 the WD API client. */
public final class OneArgFactory implements Provider {
    private final Provider argument;
    private final int id;

    public OneArgFactory(Provider argument, int id) {
        this.argument = argument;
        this.id = id;
    }

    @Override
    public Object get() {
        switch (id) {
            case 1: return new BleSyncHelper((SessionStore) argument.get());
            case 2: return new WdApiServiceClient((ApiClient) argument.get());
            default: throw new AssertionError(id);
        }
    }
}
