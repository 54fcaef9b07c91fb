/*
 * Background job that downloads the vehicle list and stores it in the database when a user is
 * logged in. A non-successful response leads to logout and success if it is unauthorized, and to a
 * retry otherwise. Any thrown error, including a missing body, also asks for a retry.
 */
package cz.drariren.wddriver.workers

import android.content.Context
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import cz.drariren.wddriver.App
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.GetVehiclesResponse
import cz.drariren.wddriver.utils.isSuccess
import cz.drariren.wddriver.utils.isUnauthorized
import app.api.WdApiService
import session.SessionStore
import app.vehicle.VehiclesStorage
import app.login.LogoutManager
import javax.inject.Inject

class DownloadVehiclesWorker(
    appContext: Context, workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    @Inject lateinit var wdApiService: WdApiService
    @Inject lateinit var wdDriverDatabase: WDDriverDatabase
    @Inject lateinit var vehiclesStorage: VehiclesStorage
    @Inject lateinit var userSessionStorage: SessionStore
    @Inject lateinit var logoutManager: LogoutManager

    override suspend fun doWork(): Result {
        App.component.inject(this)

        if(!userSessionStorage.isLoggedIn()) {
            return Result.failure()
        }

        return try {
            val response = wdApiService.getVehicles()
            if (!response.isSuccess) {
                // Success is returned after logout so the job is not retried with a dead session.
                if (response.isUnauthorized) {
                    logoutManager.logout()
                    return Result.success()
                }
                return Result.retry()
            }
            val vehiclesResponse: GetVehiclesResponse = response.body()!!
            // The transaction makes all vehicles land together or not at all.
            wdDriverDatabase.withTransaction {
                vehiclesStorage.addAll(vehiclesResponse.vehicles)
            }
            Result.success()
        } catch (throwable: Throwable) {
            Result.retry()
        }
    }
}
