package obveza

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import entities.VehicleEntity
import org.json.JSONObject

class MustreamDetailsLoader(private val manager: ObveZaManager) {

    /**
     * Returns one entry per vehicle on success; on any failure or exception the map comes back
     * empty, never partial unless parsing throws midway.
     */
    suspend operator fun invoke(): Map<VehicleEntity, Stream> {
        val vehiclesStorage = manager.vehiclesStorage
        val result = HashMap<VehicleEntity, Stream>()
        try {
            val vehicles = vehiclesStorage.getAll()
            val vehicleIds = vehicles.map { it.id.toString() }
            val response = manager.backendApi.fetchLastObveza(vehicleIds)
            if (response.isSuccess) {
                // A success response with no body throws here and is caught below, yielding an
                // empty or partial map.
                val json = JSONObject(response.body()?.string()!!)
                for (vehicle in vehicles) {
                    result.put(vehicle, manager.parseStreamDetails(json, vehicle.id.toString()))
                }
            } else if (response.isUnauthorized) {
                // logout and listener callback run on the main thread
                withContext(Dispatchers.Main) {
                    manager.logoutManager.logout()
                    manager.listener?.onLogout()
                }
            }
        } catch (ex: Exception) {
            // Errors are logged only when the logger level is above zero.
            if (Timber.treeCount() > 0)
                Timber.e(ex, "Failed get mustream details")
        }
        return result
    }
}
