/*
 * Click handler chosen by actionId: 0 opens settings, 1 driver behaviour, any other id restarts
 * the Bluetooth scan if available.
 */
package app.main.callbacks

import android.view.View
import cz.drariren.wddriver.ui.main.MainActivity

class MainActivityClickListener(val activity: MainActivity, val actionId: Int) : View.OnClickListener {

	override fun onClick(view: View) {
		when (actionId) {
			0 -> activity.openSettings()
			1 -> activity.openDriverBehaviour()
			else -> activity.presenter.bluetoothService?.bluetoothManager?.restartScan()
		}
	}
}
