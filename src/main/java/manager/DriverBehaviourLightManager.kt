/*
 * Fetches the score on a coroutine started with launch and reports to the listener. On success it
 * picks this driver's entries, an unauthorized answer logs out before calling onLogout, and any
 * other answer or thrown error reaches onError.
 */
package manager

import app.api.BackendApi
import app.login.BaseManager
import app.login.LogoutManager
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourLightData
import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import session.SessionStore
import timber.log.Timber

/**
 * The driver-behaviour score of the logged-in driver: the current (act) and previous (prev) period
 * entries of the backend's answer that belong to this driver.
 */
class DriverBehaviourLightManager @Inject constructor(
    val logoutManager: LogoutManager,
    val backendApi: BackendApi,
    val sessionStorage: SessionStore,
) : BaseManager<DriverBehaviourLightManager.Listener>() {

    interface Listener {
        fun onDriverBehaviourLoaded(data: DriverBehaviourLightData)
        fun onLogout()
        fun onError(e: Throwable?)
    }

    fun getDriverBehaviourLight() {
        launch {
            try {
                val response = backendApi.getDriverBehaviourLight()
                if (response.isSuccess) {
                    // A successful answer is expected to have a body; a null body throws here and
                    // reaches onError through the generic catch.
                    val body = response.body()!!
                    // Each period keeps its first entry whose driver id, as Long, equals the
                    // session's userId, so userId 42 takes the entry with id 42 and no match gives
                    // null.
                    val driverId = sessionStorage.currentSession()?.userId
                    listener?.onDriverBehaviourLoaded(
                        DriverBehaviourLightData(
                            body.act?.firstOrNull { it.driver?.id?.toLong() == driverId },
                            body.prev?.firstOrNull { it.driver?.id?.toLong() == driverId }
                        )
                    )
                } else if (response.isUnauthorized) {
                    logoutManager.logout()
                    listener?.onLogout()
                } else {
                    listener?.onError(null)
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled coroutine stops rather than reporting onError.
                throw e
            } catch (e: Throwable) {
                if (Timber.treeCount() > 0) Timber.e(e, "Getting driver behaviour failed")
                listener?.onError(e)
            }
        }
    }
}
