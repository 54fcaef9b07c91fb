/*
 * Starts a vehicle download and reports how it ended to a listener. getVehicles hands the manager
 * itself to an UpdateVehiclesFromApiJob, which reads the API service, storage, database and logout
 * manager from its public fields and sends failures back through processError.
 */
package app.wd.sync

import app.api.WdApiService
import timber.log.Timber
import app.login.BaseManager
import app.login.LogoutManager
import session.SessionStore
import app.vehicle.VehiclesStorage
import cz.drariren.wddriver.database.WDDriverDatabase
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetVehiclesManager @Inject constructor(
        val logoutManager: LogoutManager,
        val wdApiService: WdApiService,
        val userSessionStorage: SessionStore,
        val vehiclesStorage: VehiclesStorage,
        val wdDriverDatabase: WDDriverDatabase
) : BaseManager<GetVehiclesManager.Listener>(
) {

    /**
     * Logs the throwable only when a Timber tree is planted, then tells the listener on the main
     * dispatcher; with a null listener nothing is reported.
     */
    suspend fun processError(throwable: Throwable) {
        if (Timber.treeCount() > 0) {
            Timber.e(throwable, "Updating journey purposes failed")
        }

        // Timeouts and unresolved hosts reach onFailed with no throwable; anything else reaches
        // onError with it.
        if (throwable is SocketTimeoutException || throwable is UnknownHostException) {
            withContext(Dispatchers.Main) {
                listener?.onFailed(null)
            }
        } else {
            withContext(Dispatchers.Main) {
                listener?.onError(throwable)
            }
        }
    }

    /** Downloads the vehicles and stores them; the listener is told the outcome. */
    fun getVehicles() {
        launch { UpdateVehiclesFromApiJob(this@GetVehiclesManager).run() }
    }

    interface Listener {

        fun onLogout()

        fun onFailed(e: Throwable?)

        fun onError(e: Throwable?)

        fun onVehiclesProcessed()
    }
}
