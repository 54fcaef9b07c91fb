/*
 * Relays the BLE test statistics; the manager posts the same mutable object again after each count
 * changes.
 */
package buses

import ble.BleTestStats
import events.Subject
import javax.inject.Provider
import javax.inject.Singleton

/** The BLE test statistics as they change. */
@Singleton
class BleTestStatsBus : Subject<BleTestStats>() {
    fun update(event: BleTestStats) = post(event)
}

class BleTestStatsBusFactory {
    object InstanceHolder {
        @JvmField val INSTANCE = Provider { BleTestStatsBus() }
    }
}
