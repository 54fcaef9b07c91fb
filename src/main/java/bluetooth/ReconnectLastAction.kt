/*
 * Reconnects to the manager's deviceAddress, which must be non-null.
 */
package bluetooth

import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager

class ReconnectLastAction(val manager: BluetoothCryptoManager) : Function0<Unit> {
    override fun invoke() {
        manager.connectToAddress(manager.deviceAddress!!)
    }
}
