/*
 * Runs one of three main-screen steps chosen by actionId: refreshing the vehicle list's permission
 * state, checking location settings, or requesting missing permissions before that check.
 */
package app.main.callbacks

import androidx.lifecycle.ActivityHelpers
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.main.data.MainState

class MainActivityRunnable(val activity: MainActivity, val actionId: Int) : Runnable {

	override fun run() {
		when (actionId) {
			0 -> activity.vehiclesController.setData(activity.presenter, MainState(permissionGranted = ActivityHelpers.hasPermission(activity, ActivityHelpers.locationPermission())))
			1 -> activity.presenter.checkLocationEnabled()
			else -> {
				// Both permissions are read once up front, so one run may fire both requests; the
				// location check runs only when neither request was needed.
				val locationPermission = ActivityHelpers.hasPermission(activity, ActivityHelpers.locationPermission())
				val phonePermission = ActivityHelpers.hasBluetoothPermissions(activity)
				if (!locationPermission) {
					activity.requestPermission(ActivityHelpers.locationPermission())
				}
				if (!phonePermission) {
					activity.requestPermissions(ActivityHelpers.bluetoothPermissions(), MainActivity.BLE_PERMISSION_REQUEST_CODE)
				}
				if (locationPermission && phonePermission) {
					activity.presenter.checkLocationEnabled()
				}
			}
		}
	}
}
