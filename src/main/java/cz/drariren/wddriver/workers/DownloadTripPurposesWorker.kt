/*
 * Background job that refreshes the journey purposes from the API. With no logged-in session it
 * fails at once. Otherwise it runs a JourneyPurposesManager built from the injected dependencies
 * and reports success. Any thrown error turns into failure rather than a retry.
 */
package cz.drariren.wddriver.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import cz.drariren.wddriver.App
import cz.drariren.wddriver.database.WDDriverDatabase
import app.api.WdApiService
import app.purpose.JourneyPurposesStorage
import session.SessionStore
import app.login.LogoutManager
import app.wd.sync.JourneyPurposesManager
import javax.inject.Inject

class DownloadTripPurposesWorker(
    appContext: Context, workParams: WorkerParameters
) : CoroutineWorker(appContext, workParams) {

    @Inject lateinit var apiService: WdApiService
    @Inject lateinit var purposeStorage: JourneyPurposesStorage
    @Inject lateinit var userSessionStorage: SessionStore
    @Inject lateinit var database: WDDriverDatabase
    @Inject lateinit var logoutManager: LogoutManager

    override suspend fun doWork(): Result {
        // Injection has to happen here, since the worker is created by WorkManager and not by the
        // component.
        App.component.inject(this)
        if(!userSessionStorage.isLoggedIn()) {
            return Result.failure()
        }
        // Downloads the purposes with the manager that the screens use, from what was injected.
        return try {
            JourneyPurposesManager(apiService, userSessionStorage, purposeStorage, database, logoutManager)
                .updateJourneyPurposes()
            Result.success()
        } catch (throwable: Throwable) {
            Result.failure()
        }
    }
}
