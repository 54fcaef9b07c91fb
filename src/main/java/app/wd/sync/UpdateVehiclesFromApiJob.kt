/*
 * Fetches the vehicle list from the API, syncs it into local storage inside one database
 * transaction and reports the result to the GetVehiclesManager's listener. A successful response
 * inserts or updates each remote vehicle by id, removes local rows flagged deleted, records the
 * update time and calls onVehiclesProcessed. An unauthorized response logs the user out, and any
 * other response reports onError(null). Exceptions at either level go through the manager's
 * processError.
 */
package app.wd.sync

import androidx.room.withTransaction
import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import app.common.TimeConstants
import app.model.holders.VehicleMapper
import hirondelle.date4j.DateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateVehiclesFromApiJob(
    private val getVehiclesManager: GetVehiclesManager
) {

    suspend fun run() {
        try {
            val result = getVehiclesManager.wdApiService.getVehicles()

            when {
                result.isSuccess -> {

                    val vehiclesResponse = result.body()!!
                    try {
                        // A failure leaves the transaction block, so none of its row changes stay,
                        // and is handled by the catch below.
                        getVehiclesManager.wdDriverDatabase.withTransaction {
                            val newVehicles = vehiclesResponse.vehicles
                            // The snapshot is read once before any writes, so the id lookups and
                            // the deletion pass below see the rows as they were before this sync.
                            val oldVehicles = getVehiclesManager.vehiclesStorage.getAll()

                            for (remoteVehicle in newVehicles) {
                                // This is a linear search for each remote vehicle, so 3 remote and
                                // 5 local vehicles take up to 15 id comparisons. A remote id
                                // missing from the snapshot is inserted, and a matching one is
                                // updated.
                                val existingVehicle = oldVehicles.firstOrNull { it.id == remoteVehicle.id }
                                val remoteVehicleEntity = VehicleMapper.fromApiVehicle(remoteVehicle)
                                if (existingVehicle == null) {
                                    getVehiclesManager.vehiclesStorage.insert(remoteVehicleEntity)
                                } else {
                                    getVehiclesManager.vehiclesStorage.update(remoteVehicleEntity)
                                }
                            }

                            // Only rows from the earlier snapshot flagged deleted are removed,
                            // whether or not the response contains them.
                            oldVehicles.forEach { oldVehicle ->
                                if (oldVehicle.deleted == 1) {
                                    getVehiclesManager.vehiclesStorage.delete(oldVehicle)
                                }
                            }

                            getVehiclesManager.userSessionStorage.setLastVehiclesUpdate(DateTime.now(TimeConstants.UTC))

                            // The listener is called inside the transaction block, before it
                            // commits.
                            withContext(Dispatchers.Main) {
                                getVehiclesManager.listener?.onVehiclesProcessed()
                            }
                        }
                    } catch (throwable: Throwable) {
                        getVehiclesManager.processError(throwable)
                    }
                }

                // An unauthorized result logs the user out and then calls onLogout, both on the main
                // dispatcher.
                result.isUnauthorized -> {

                    withContext(Dispatchers.Main) {
                        getVehiclesManager.logoutManager.logout()
                        getVehiclesManager.listener?.onLogout()
                    }
                }

                else -> {

                    // A response that is neither successful nor unauthorized reaches onError with
                    // no throwable.
                    withContext(Dispatchers.Main) {
                        getVehiclesManager.listener?.onError(null)
                    }
                }
            }
        } catch (throwable: Throwable) {
            // This catches failures of the request itself, such as network exceptions, and
            // failures in the logout branch; processError sorts them into onFailed or onError.
            getVehiclesManager.processError(throwable)
        }
    }
}
