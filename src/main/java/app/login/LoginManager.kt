/*
 * Logs a user in by username: it fetches credentials, saves them as the user session, then runs
 * the driver info, vehicle and BLE config steps before reporting whether the saved session lacks
 * an SSO id. The three sync managers report back through this class's callbacks. onComplete starts
 * the vehicle fetch and onVehiclesProcessed starts the BLE config fetch, so manageBy must run
 * first to wire those listeners. Failures map to LoginListener callbacks, which are posted on the
 * main thread except for onLogout.
 */
package app.login

import cz.drariren.wddriver.services.login_api.response.GetUserCredentialsResponse
import cz.drariren.wddriver.utils.isEmpty
import cz.drariren.wddriver.utils.isSuccess
import app.wd.sync.GetBleConfigManager
import app.wd.sync.GetVehiclesManager
import session.UserSession
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.api.LoginApi
import session.SessionStore
import timber.log.Timber

class LoginManager @Inject constructor(
    private val crashlytics: FirebaseCrashlytics,
    private val loginApiService: LoginApi,
    val getVehiclesManager: GetVehiclesManager,
    val userSessionStorage: SessionStore,
    val getDriverInfoManager: GetDriverInfoManager,
    val getBleConfigManager: GetBleConfigManager,
) : BaseManager<LoginManager.LoginListener>(),
    GetVehiclesManager.Listener,
    GetDriverInfoManager.Listener,
    GetBleConfigManager.BleConfigCallback {

    /**
     * Resets the three sub-managers first, then this manager's own state through the base class.
     */
    override fun reset() {
        getVehiclesManager.reset()
        getDriverInfoManager.reset()
        getBleConfigManager.reset()
        super.reset()
    }

    /**
     * Wires the vehicles, driver info and BLE config managers to report here, and this manager to
     * report to the listener; all four are marked loading. Only this manager is returned.
     */
    fun manageBy(listener: LoginListener): List<BaseManager<*>> {
        getVehiclesManager.listener = this
        getVehiclesManager.loading = true
        getDriverInfoManager.listener = this
        getDriverInfoManager.loading = true
        getBleConfigManager.listener = this
        getBleConfigManager.loading = true
        this.listener = listener
        loading = true
        return listOf(this)
    }

    interface LoginListener {
        fun onInvalidCode()
        fun onInvalidToken()
        fun onLoginError()
        fun onNetworkError()
        fun onUserIdChecked(isPromptNeeded: Boolean)
    }

    /**
     * Calls the listener on the calling thread, unlike the other failure callbacks, which switch
     * to Main.
     */
    override fun onLogout() {
        listener?.onInvalidToken()
    }

    /**
     * Both onFailed and onFatalError report a network error, while onError reports a login error.
     */
    override fun onFailed(e: Throwable?) {
        launch(Dispatchers.Main) { listener?.onNetworkError() }
    }

    override fun onError(e: Throwable?) {
        launch(Dispatchers.Main) { listener?.onLoginError() }
    }

    override fun onFatalError(throwable: Throwable) {
        launch(Dispatchers.Main) { listener?.onNetworkError() }
    }

    override fun onVehiclesProcessed() {
        getBleConfigManager.getBleConfig()
    }

    /**
     * Starts the vehicle fetch; its onVehiclesProcessed callback then starts the BLE config fetch.
     */
    override fun onComplete() {
        getVehiclesManager.getVehicles()
    }

    override fun onConfigReceived() {
        // Reports whether the stored session has no SSO id
        launch(Dispatchers.IO) {
            val userSession = userSessionStorage.currentSession()
            // A missing session, or one saved without an SSO id (stored as ""), counts as a missing SSO id.
            val ssoIdMissing = userSession?.ssoId.isNullOrEmpty()
            withContext(Dispatchers.Main) { listener?.onUserIdChecked(ssoIdMissing) }
        }
    }

    override fun onConfigFailed(e: Throwable?) {
        launch(Dispatchers.Main) { listener?.onLoginError() }
    }

    suspend fun doLogin(username: String) {
        try {
            val userCredentialsResponse = loginApiService.fetchUserCredentials(username)
            // isSuccess is checked before isEmpty, so a response matching both takes the success
            // path; an empty response reports an invalid token and any other result reports a
            // login error.
            if (userCredentialsResponse.isSuccess) {
                val userCredentials = userCredentialsResponse.body()!!
                saveUserCredentials(userCredentials)
            } else if (userCredentialsResponse.isEmpty) {
                withContext(Dispatchers.Main) { listener?.onInvalidToken() }
            } else {
                withContext(Dispatchers.Main) { listener?.onLoginError() }
            }
        } catch (e: Throwable) {
            processError(e)
        }
    }

    suspend fun processError(e: Throwable) {
        // Logs only when a Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d(e, "Updating journey purposes failed")
        }
        // Only timeouts and unresolved hosts count as network errors; any other exception, such as
        // a JSON parse failure, reports onLoginError.
        if (e is SocketTimeoutException || e is UnknownHostException) {
            withContext(Dispatchers.Main) { listener?.onNetworkError() }
        } else {
            withContext(Dispatchers.Main) { listener?.onLoginError() }
        }
    }

    fun saveUserCredentials(userCredentials: GetUserCredentialsResponse) {
        // First saving user session information
        val userSession = UserSession()
        userSession.userId = userCredentials.userId
        // Null ssoId, pin and token are stored as empty strings, never as null.
        userSession.ssoId = userCredentials.ssoId ?: ""
        userSession.pin = userCredentials.pin ?: ""
        userSession.token = userCredentials.loginToken ?: ""
        // Tags crash reports with the user id's string form before the session is stored.
        crashlytics.setUserId(userSession.userId.toString())
        userSessionStorage.save(userSession)

        // The session is saved before driver info is requested, so onConfigReceived later reads
        // this new session.
        getDriverInfoManager.getDriverInfo(userCredentials)
    }
}
