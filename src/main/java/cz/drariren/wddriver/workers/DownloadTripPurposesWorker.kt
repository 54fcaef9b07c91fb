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
        App.appComponent.inject(this)
        // Without a session the work fails rather than retrying, since retrying cannot succeed
        // until login.
        if(!userSessionStorage.isLoggedIn()) {
            return Result.failure()
        }
        // Currently nothing in the try block can throw, so this always reports success when logged
        // in.
        return try {
            Result.success()
        } catch (throwable: Throwable) {
            Result.failure()
        }
    }
}
