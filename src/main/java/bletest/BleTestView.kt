package bletest

import app.ble.BleUnit
import base.BaseView
import ble.BleTestStats

/**
 * View of the BLE test screen: the vehicle under test, the running state and the test statistics.
 */
interface BleTestView : BaseView {

    fun showResponse(response: String)

    fun renderStats(stats: BleTestStats?)

    /**
     * Null while no unit is under test.
     */
    fun showVehicle(vehicle: BleUnit?)

    fun setRunning(running: Boolean)
}
