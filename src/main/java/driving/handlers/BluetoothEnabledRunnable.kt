package driving.handlers

import android.app.Activity
import cz.drariren.wddriver.ui.main.MainActivity

/**
 * A screen's step once location (and with it the BLE scan) is available; actionId picks the step.
 * 2: the main screen draws its list again, now with the permission flag it has.
 */
class BluetoothEnabledRunnable(val activity: Activity, val actionId: Int) : Runnable {

	override fun run() {
		when (actionId) {
			// Only id 2 does anything. The activity must be a MainActivity, or the cast throws
			// ClassCastException.
			2 -> (activity as MainActivity).let { it.showVehicles(it.presenter.mainState) }
		}
	}
}
