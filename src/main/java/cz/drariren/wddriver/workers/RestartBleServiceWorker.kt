/*
 * Background job that makes sure BluetoothLeService is running, then has the devices manager load
 * all devices, and reports success unless a call throws.
 */
package cz.drariren.wddriver.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import app.login.DevicesManager
import javax.inject.Inject

class RestartBleServiceWorker(
    appContext: Context, params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    @Inject lateinit var app: App
    @Inject lateinit var devicesManager: DevicesManager

    override suspend fun doWork(): Result {
        App.component.inject(this)

        BluetoothLeService.ensureServiceRunning(app).also {
            devicesManager.loadAll()
        }

        return Result.success()
    }
}
