package ble

import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The periodic heartbeat: asks the last unit for its state, without waking the screens.
 */
class HeartbeatJob(
    private val manager: BluetoothCryptoManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope and completion are never used; each run sends one heartbeat.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        manager.heartbeat()
    }
}
