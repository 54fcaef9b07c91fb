package app.login

import app.api.WdApiService
import crash.Crashlytics
import session.SessionStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GetDriverInfoManager @Inject constructor(
    crashlytics: Crashlytics,
    val apiService: WdApiService,
    val sessionStorage: SessionStore,
) : BaseManager<GetDriverInfoManager.Listener>() {
    /**
     * The listener is held as the manager's value and told when the driver info is stored.
     */
    interface Listener {
        fun onComplete()
    }
}
