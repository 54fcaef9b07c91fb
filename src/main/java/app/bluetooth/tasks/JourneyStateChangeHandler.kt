/*
 * Reacts to a journey state change for one unit, and only when a current journey with a unit id
 * exists. It first blocks the calling thread for a random 800 to 1999 ms. It then switches to the
 * main dispatcher, queues a LOG_UNIT_STATE action for this unit's address and connects to it. If
 * the Bluetooth manager has its actions locked at that moment, nothing is done.
 */
package app.bluetooth.tasks

import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ble.BleUnit
import kotlin.random.Random

class JourneyStateChangeHandler (
    private val scope: CoroutineScope,
    private val service: BluetoothLeService,
    private val unit: BleUnit,
) {
    fun run () {
        service.userSessionStorage.currentJourney()?.also { journey ->
            if (journey.unitId != null) {
                // random delay before connecting to the unit
                val rand = Random(System.currentTimeMillis())
                Thread.sleep(rand.nextLong(800L, 2000L))

                scope.launch(Dispatchers.Main) {
                    service.bluetoothManager.apply {
                        val address = unit.address
                        // With no screen bound (a count of zero or below), the connection is
                        // dropped after the queued action.
                        val lastTask = service.loginCount <= 0
                        // When actions are locked, the device status is left untouched and no
                        // action or connection is made.
                        if (!actionsLocked) {
                            updateDeviceStatus(address, true)
                            addAction(BluetoothCryptoManager.Action.LOG_UNIT_STATE, lastTask)
                            connectToAddress(address)
                        }
                    }
                }
            }
        }
    }
}
