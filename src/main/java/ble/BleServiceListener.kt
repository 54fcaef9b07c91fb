package ble

/**
 * What BluetoothCryptoManager reports to the BLE service.
 */
interface BleServiceListener {
    fun onUserLoginFailed(state: Int, item: String?)
    fun onUserLoggedOut(sessionUserId: String?)
    fun onBleConnStateChanged(state: Int, status: Int)
    fun onBleStateChanged(state: Int)
    fun onUnitResponse(address: String?, unitResponse: String)
    fun onDriverLoggedIn(address: String?)
    fun onPassengerLoggedIn(address: String?)
    fun onDriverLoginFailed(state: Int, item: String?)
    fun onPassengerLoginFailed(state: Int, item: String?)
}
