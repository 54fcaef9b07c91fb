package app.login

import app.api.WdApiService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import session.SessionStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class GetDriverInfoManager @Inject constructor(
    crashlytics: FirebaseCrashlytics,
    val apiService: WdApiService,
    val sessionStorage: SessionStore,
) : BaseManager<GetDriverInfoManager.Listener>() {
    /**
     * The listener is held in BaseManager.listener and told when the driver info is stored.
     */
    interface Listener {
        fun onComplete()
    }

    /**
     * Stores the driver of these credentials as the session's driver, then tells the listener.
     */
    fun getDriverInfo(response: GetUserCredentialsResponse) = getDriverInfoForGetUserCredentials(response)
}
