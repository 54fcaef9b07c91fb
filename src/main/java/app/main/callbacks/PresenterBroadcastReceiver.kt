/*
 * Listens for the app's Bluetooth state broadcast and tells the main view to show the Bluetooth
 * indicator when off, or swipe refresh otherwise.
 */
package app.main.callbacks

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.drariren.wddriver.ui.main.MainPresenter

class PresenterBroadcastReceiver(val presenter: MainPresenter) : BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent?) {
		if (intent != null) {
			if (intent.action != null && intent.action == "com.selvolio.driver.fleet_ble_state_changed") {
				// A missing extra reads as -1 and, like any unlisted state, changes nothing.
				when (intent.getIntExtra("com.selvolio.driver.fleet_ble_state", -1)) {
					BluetoothAdapter.STATE_OFF -> {
						presenter.view?.showBtIndicator()
					}

					BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF -> {
						presenter.view?.showSwipeRefresh()
					}
					else -> {}
				}
			}
		}
	}
}
