/*
 * Receives what the crypto manager observes: adapter and connection changes, unit responses, and
 * the result of each login or logout.
 */
package ble

/**
 * What BluetoothCryptoManager reports to the BLE service.
 */
interface BleServiceListener {
    /**
     * For failed actions, state carries the GATT status of the disconnect that ended them.
     */
    fun onUserLogoutFailed(state: Int, address: String?)
    fun onUserLoggedOut(address: String?)
    fun onBleConnStateChanged(state: Int, status: Int)
    fun onBleStateChanged(state: Int)
    fun onUnitResponse(address: String?, unitResponse: String)
    fun onDriverLoggedIn(address: String?)
    fun onPassengerLoggedIn(address: String?)
    fun onDriverLoginFailed(state: Int, address: String?)
    fun onPassengerLoginFailed(state: Int, address: String?)
}
