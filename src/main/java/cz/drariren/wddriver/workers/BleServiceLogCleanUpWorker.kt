/*
 * Background job that deletes BLE service log entries older than five days before now, measured in
 * the app time zone, and then reports success.
 */
package cz.drariren.wddriver.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import cz.drariren.wddriver.App
import cz.drariren.wddriver.utils.currentDateTime
import app.common.TimeConstants
import blelog.BleServiceLogStorage
import javax.inject.Inject

class BleServiceLogCleanUpWorker(
    appContext: Context, params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    @Inject lateinit var bleServiceLogStorage: BleServiceLogStorage

    override suspend fun doWork(): Result {
        // WorkManager builds the worker itself, so the fields are injected here before use.
        App.component.inject(this)
        bleServiceLogStorage.deleteOlderThan(currentDateTime(TimeConstants.zone).minusDays(5))
        return Result.success()
    }
}
