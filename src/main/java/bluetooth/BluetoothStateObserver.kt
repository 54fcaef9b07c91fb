/*
 * Reacts to each observed value according to the event type fixed at construction. Type 0 takes a
 * scan-mode integer that stops, restarts or switches scanning. Type 1 takes a boolean that can
 * retry or reset the connection. Type 2 refreshes the manager, and any other type launches a
 * reconnect loop. Each branch casts the value to the type it expects, so the observer must only be
 * attached to a source emitting that type.
 */
package bluetooth

import androidx.lifecycle.Observer
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class BluetoothStateObserver(val manager: BluetoothCryptoManager, val eventType: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (eventType) {
            0 -> {
                val scanMode = value as Int
                when (scanMode) {
                    -666 -> {
                        // Stop scanning
                        manager.stopScanning()
                    }
                    -669 -> {
                        // Restart scanning
                        manager.stopScanning()
                        // Scanning stops at once, and updateScanMode runs only after the 2000
                        // passed to postDelayed.
                        manager.postDelayed(2000) {
                            manager.updateScanMode()
                        }
                    }
                    else -> {
                        // Re-emitting the current mode does nothing, so scanning is restarted only
                        // on an actual change.
                        if (scanMode != manager.scanMode) {
                            manager.stopScanning()
                            manager.startScanning(scanMode)
                        }
                    }
                }
            }
            1 -> {
                val autoDisconnect = value as Boolean
                if (Timber.treeCount() > 0) {
                    Timber.d("Auto disconnect $autoDisconnect")
                }
                // While connecting is not allowed, the flag is logged and otherwise ignored.
                if (!manager.connectAllowed) {
                    if (Timber.treeCount() > 0) {
                        Timber.d("Auto disconnect is disabled")
                    }
                    return
                }
                // A true flag retries when actions are queued and resets state otherwise; false
                // does nothing.
                if (autoDisconnect && !manager.actionQueue.isEmpty()) {
                    manager.retryConnection()
                } else if (autoDisconnect) {
                    manager.resetConnectionState()
                }
            }
            2 -> {
                value as Unit
                manager.refresh()
            }
            else -> {
                // Every event type other than 0, 1 and 2 lands here.
                value as Unit
                // Runs the reconnect loop on a background dispatcher
                manager.launch(Dispatchers.Default, block = ReconnectLoop(manager, null))
            }
        }
    }
}
