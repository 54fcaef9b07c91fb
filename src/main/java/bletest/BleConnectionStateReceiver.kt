/*
 * Reads the new state and status from the broadcast's extras, each 0 when absent, and prints them
 * on the test view.
 */
package bletest

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.drariren.wddriver.ui.test.BleTestPresenter

/**
 * Shows the BLE test's connection changes (the service's conn_state_changed broadcast) on its view.
 */
class BleConnectionStateReceiver(private val presenter: BleTestPresenter) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent ends here.
        val state = intent?.getIntExtra("com.selvolio.driver.fleet_ble_state", 0) ?: return
        val status = intent.getIntExtra("com.selvolio.driver.fleet_ble_status", 0)
        // Nothing is shown while the presenter has no view.
        presenter.view?.showResponse("BLE CONNECTION CHANGED, newState=$state, status=$status")
    }
}
