/*
 * Fetches the BLE configuration using the stored session token, saves its three keys and reports
 * the outcome to the manager's listener on the main thread. A successful response with no blank
 * key is saved, after which the listener is told and the bus is posted. An unauthorized response
 * triggers logout. Any thrown error ends in the catch block, which sends timeouts and unknown
 * hosts to onFatalError and every other error to onConfigFailed.
 */
package app.wd.sync

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import timber.log.Timber
import cz.drariren.wddriver.services.wd_api.ble_config.response.BleConfigResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GetBleConfigCoroutine(private val manager: GetBleConfigManager) {

    suspend fun run() {
        try {
            // With no stored session the token is null, and the call is still made.
            val token = manager.userSessionStorage.getUserSession()?.token
            val response = manager.wdApiService.getBleConfig(token)
            withContext(Dispatchers.Main) {
                if (response.isSuccess) {
                    val bleConfigResponse: BleConfigResponse = response.body()!!
                    if (bleConfigResponse.deviceMID.isBlank()
                        || bleConfigResponse.deviceMComKey.isBlank()
                        || bleConfigResponse.groupKey.isBlank()
                    ) {
                        // Thrown inside withContext, this reaches the catch below and so ends in
                        // onConfigFailed with this exception.
                        throw RuntimeException("BLE Config empty response")
                    }
                    manager.userSessionStorage.apply {
                        saveDeviceMID(bleConfigResponse.deviceMID)
                        saveDeviceMComKey(bleConfigResponse.deviceMComKey)
                        saveGroupKey(bleConfigResponse.groupKey)
                    }

                    manager.listener?.onConfigReceived()

                    manager.encryptionKeysChangedBus.post(Unit)
                } else {
                    // A failed response that is not unauthorized reports a null error, unlike the
                    // catch path.
                    if (!response.isUnauthorized) {
                        manager.listener?.onConfigFailed(null)
                    } else {
                        withContext(Dispatchers.Main) {
                            manager.logoutManager.logout()
                            manager.listener?.onLogout()
                        }
                    }
                }
            }

        } catch (th: Throwable) {
            // Logging happens only when a Timber tree is planted.
            if(Timber.treeCount() > 0) {
                Timber.e(th, "Getting BLE config failed")
            }
            // Network failures (timeout, unknown host) are reported separately
            if (th !is SocketTimeoutException && th !is UnknownHostException) {
                withContext(Dispatchers.Main) {
                    manager.listener?.onConfigFailed(th)
                }
            } else {
                withContext(Dispatchers.Main) {
                    manager.listener?.onFatalError(th)
                }
            }
        }

    }
}
