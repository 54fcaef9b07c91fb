/*
 * Passes two broadcast actions on to the debug presenter's view. A BLE connection change is logged
 * with a timestamp and its new state is handed to onBleStateChanged. A unit response is logged as
 * its text. A null intent, any other action or a null view leads to nothing.
 */
package app.ui.presenters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ActivityHelpers
import app.common.TimeConstants
import cz.drariren.wddriver.ui.debug.DebugOptionsPresenter

class DebugBleReceiver(private val presenter: DebugOptionsPresenter) :
    BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when (it.action) {
                "com.selvolio.driver.fleet_ble_conn_state_changed" -> {
                    // Missing state or status extras read as 0.
                    val state = it.getIntExtra("com.selvolio.driver.fleet_ble_state", 0)
                    val status = it.getIntExtra("com.selvolio.driver.fleet_ble_status", 0)
                    presenter.view?.apply {
                        appendLog("${ActivityHelpers.now().format(TimeConstants.TIME_FORMAT)}: BLE CONNECTION CHANGED, newState=$state, status=$status\n")
                    }
                    presenter.view?.onBleStateChanged(state)
                }
                "com.selvolio.driver.fleet_unit_response" -> {
                    presenter.view?.apply {
                        // A missing response extra shows as the text null, and this line gets no
                        // trailing newline.
                        appendLog("${ActivityHelpers.now().format(TimeConstants.TIME_FORMAT)}: ${it.getStringExtra(
                            "com.selvolio.driver.fleet_extra_response")}")
                    }
                }
            }
        }
    }

}
