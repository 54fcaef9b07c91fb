package bluetooth

import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Retries the connection to the last unit while actions wait and it is not connected, a few
 * times, two seconds apart.
 */
class ReconnectLoop(
    private val manager: BluetoothCryptoManager,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // At most three tries, each after 2 seconds: about six seconds in all.
        repeat(3) {
            delay(2000)
            // The manager's queues are read on the main thread, where its callbacks change them.
            val waiting = withContext(Dispatchers.Main) {
                !manager.actionQueue.isEmpty() && manager.connectionState != android.bluetooth.BluetoothProfile.STATE_CONNECTED
            }
            // Stops once no action waits or the unit is connected.
            if (!waiting) return
            withContext(Dispatchers.Main) { manager.retryConnection() }
        }
    }
}
