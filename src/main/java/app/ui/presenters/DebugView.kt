/*
 * Debug screen callbacks for showing a unit, logging and BLE state.
 */
package app.ui.presenters

import app.ble.BleUnit
import base.BaseView

interface DebugView : BaseView {

    fun showDevice(bleUnit: BleUnit)

    fun appendLog(str: String)

    fun onBleStateChanged(state: Int)

}
