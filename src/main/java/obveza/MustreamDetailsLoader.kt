package obveza

import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber as AppLogger
import entities.VehicleEntity as Purpose
import org.json.JSONObject

class MustreamDetailsLoader(private val manager: ObveZaManager) {

    /**
     * Returns one entry per purpose on success; on any failure or exception the map comes back
     * empty, never partial unless parsing throws midway.
     */
    suspend operator fun invoke(): Map<Purpose, Stream> {
        val purposeRepository = manager.purposes
        val result = HashMap<Purpose, Stream>()
        try {
            val purposes = purposeRepository.getAll()
            val purposeCodes = purposes.map { it.id.toString() }
            val response = manager.backendApi.fetchLastObveza(purposeCodes)
            if (response.isSuccess) {
                // A success response with no body throws here and is caught below, yielding an
                // empty or partial map.
                val json = JSONObject(response.body()?.string()!!)
                for (purpose in purposes) {
                    result.put(purpose, manager.parseStreamDetails(json, purpose.id.toString()))
                }
            } else if (response.isUnauthorized) {
                // logout and listener callback run on the main thread
                withContext(Dispatchers.Main) {
                    manager.logoutManager.logout()
                    manager.listener?.onChanged()
                }
            }
        } catch (ex: Exception) {
            // Errors are logged only when the logger level is above zero.
            if (AppLogger.treeCount() > 0)
                AppLogger.e(ex, "Failed get mustream details")
        }
        return result
    }
}
