/*
 * A content provider used only as a startup hook: its onCreate initializes WorkManager with a
 * default configuration and schedules four periodic jobs, while the data methods do nothing and
 * return null or zero. For each job it first cancels work tagged with the worker's class name,
 * then enqueues a new periodic request, so the schedule is rebuilt on every process start rather
 * than piling up.
 */
package cz.drariren.wddriver.misc

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import cz.drariren.wddriver.workers.BleServiceLogCleanUpWorker
import cz.drariren.wddriver.workers.DownloadTripPurposesWorker
import cz.drariren.wddriver.workers.DownloadVehiclesWorker
import cz.drariren.wddriver.workers.RestartBleServiceWorker
import java.util.Collections
import java.util.concurrent.TimeUnit

class WorkManagerInitializer : ContentProvider() {
	override fun delete(uri: Uri, selection:String?, selectionArgs:Array<String>?):Int {
		return 0
	}

	override fun getType(uri: Uri):String? {
		return null
	}

	override fun insert(uri: Uri, values: ContentValues?):Uri? {
		return null
	}

	override fun onCreate(): Boolean {
		// initialize has to run before getInstance, and calling it when WorkManager is already
		// initialized in the process throws.
		WorkManager.initialize(context!!,
			Configuration.Builder().build()
		)

		val workManager: WorkManager = WorkManager.getInstance(context!!)

		// Request builders tag each request with its worker's class name, so these cancels remove
		// the requests enqueued on earlier starts.
		workManager.cancelAllWorkByTag(DownloadVehiclesWorker::class.java.name)

		workManager.cancelAllWorkByTag(DownloadTripPurposesWorker::class.java.name)

		// Vehicles are refreshed every 4 hours, only on an unmetered network and with the battery
		// not low.
		val downloadVehiclesWorker = PeriodicWorkRequest.Builder(DownloadVehiclesWorker::class.java, 4, TimeUnit.HOURS)
			.setConstraints(
				Constraints.Builder()
					.setRequiredNetworkType(NetworkType.UNMETERED)
					.setRequiresBatteryNotLow(true)
					.build())
			.build()
		workManager.enqueue(Collections.singletonList(downloadVehiclesWorker))
		// Trip purposes refresh every 16 hours without constraints.
		val downloadTripPurposesWorker = PeriodicWorkRequest.Builder(DownloadTripPurposesWorker::class.java, 16, TimeUnit.HOURS)
			.build()
		workManager.enqueue(Collections.singletonList(downloadTripPurposesWorker))

		workManager.cancelAllWorkByTag(BleServiceLogCleanUpWorker::class.java.name)

		// Log cleanup runs daily with no network or battery condition.
		val bleServiceLogCleanupWorker = PeriodicWorkRequest.Builder(BleServiceLogCleanUpWorker::class.java, 1, TimeUnit.DAYS)
			.setConstraints(
				Constraints.Builder()
					.setRequiredNetworkType(NetworkType.NOT_REQUIRED)
					.setRequiresBatteryNotLow(false)
					.build())
			.build()
		workManager.enqueue(Collections.singletonList(bleServiceLogCleanupWorker))

		workManager.cancelAllWorkByTag(RestartBleServiceWorker::class.java.name)
		// Brings the BLE service back, at WorkManager's shortest period, when the system stopped it.
		val restartBleServiceWorker = PeriodicWorkRequest.Builder(RestartBleServiceWorker::class.java, 15, TimeUnit.MINUTES)
			.build()
		workManager.enqueue(Collections.singletonList(restartBleServiceWorker))

		return true
	}

	override fun query(
		uri: Uri, projection: Array<String>?, selection: String?,
		selectionArgs: Array<String>?, sortOrder: String?
	): Cursor? {
		return null
	}

	override fun update(
		uri: Uri, values: ContentValues?, selection: String?,
		selectionArgs: Array<String>?
	): Int {
		return 0
	}
}
