package bletest

import app.ble.BleUnit
import base.BaseView
import ble.ConnectionEvent

/**
 * View of the BLE test screen: the vehicle under test, the running state and the test statistics.
 */
interface BleTestView : BaseView {

    fun showResponse(response: String)

    fun renderStats(stats: ConnectionEvent?)

    fun showVehicle(vehicle: BleUnit?)

    fun setRunning(running: Boolean)
}
