package app.wd.sync

import android.content.Context
import app.api.WdApiService
import buses.RestartBleServiceBus
import app.login.BaseManager
import app.login.LogoutManager
import session.SessionStore
import app.settings.MainSettingsStorage
import javax.inject.Inject
import kotlinx.coroutines.launch

class GetBleConfigManager @Inject constructor(
    val logoutManager: LogoutManager,
    val wdApiService: WdApiService,
    val userSessionStorage: SessionStore,
    val mainSettingsStorage: MainSettingsStorage,
    val encryptionKeysChangedBus: RestartBleServiceBus,
    context: Context
) : BaseManager<GetBleConfigManager.BleConfigCallback>() {

    /** Downloads the BLE keys and stores them; the listener is told the outcome. */
    fun getBleConfig() {
        launch { GetBleConfigCoroutine(this@GetBleConfigManager).run() }
    }

    /**
     * Callbacks are invoked through a nullable listener, so with no callback registered every outcome
     * is dropped without notice.
     */
    interface BleConfigCallback {
        fun onConfigFailed(e: Throwable?)
        fun onConfigReceived()
        fun onLogout()
        /**
         * Receives SocketTimeoutException and UnknownHostException raised while fetching the
         * config.
         */
        fun onFatalError(throwable: Throwable)
    }
}
