package app.main.callbacks

import androidx.lifecycle.k_2
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.main.data.MainState

/**
 * actionId selects the task; 0 pushes a fresh MainState, 1 only checks location, any other value
 * requests missing permissions first.
 */
class MainActivityRunnable(val activity: MainActivity, val actionId: Int) : Runnable {

	override fun run() {
		when (actionId) {
			0 -> activity.vehiclesController.setData(activity.presenter, MainState(permissionGranted = k_2.x(activity, k_2.L())))
			1 -> activity.presenter.checkLocationEnabled()
			else -> {
				val locationPermission = k_2.x(activity, k_2.L())
				val phonePermission = k_2.w(activity)
				// Both requests may fire in one run; the location check runs only once both
				// permissions are already granted.
				if (!locationPermission) {
					activity.requestPermission(k_2.L())
				}
				if (!phonePermission) {
					activity.requestPermissions(k_2.d(), MainActivity.BLE_PERMISSION_REQUEST_CODE)
				}
				if (locationPermission && phonePermission) {
					activity.presenter.checkLocationEnabled()
				}
			}
		}
	}
}
