/*
 * Builds objects for dependency injection from three providers, choosing what to build by the id
 * fixed at construction; the providers are read only when get is called, and on every such call.
 */
package binding;

import app.api.WdApiService;
import app.login.GetDriverInfoManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import session.SessionStore;

import javax.inject.Provider;

/** Factories of three arguments: 2 the driver-info manager. */
public final class ThreeArgFactory implements Provider {
    private final Provider first;
    private final Provider second;
    private final Provider third;
    private final int id;

    public ThreeArgFactory(Provider first, Provider second, Provider third, int id) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.id = id;
    }

    @Override
    public Object get() {
        if (id == 2) {
            return new GetDriverInfoManager((FirebaseCrashlytics) first.get(), (WdApiService) second.get(), (SessionStore) third.get());
        }
        // Any id other than 2 fails with an AssertionError carrying that id.
        throw new AssertionError(id);
    }
}
