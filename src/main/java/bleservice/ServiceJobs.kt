package bleservice

import app.bluetooth.tasks.LoadUnitsCoroutine
import app.login.IdleNotificationManager
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The 2-second evaluation of the units in reach. */
class JourneyTimerJob(
    private val service: BluetoothLeService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call runs one evaluation; the repeating is done by whoever invokes the job.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        LoadUnitsCoroutine(service).run()
    }
}

/**
 * After the trip notification was taken down: the next trip notification counts as changed (it
 * sounds again), and while no screen shows them the units' loading marks are cleared.
 */
class LoginResetJob(
    private val isIdle: Boolean,
    private val service: BluetoothLeService,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no stored login state, the next trip notification cannot match it.
        IdleNotificationManager.loginState = null
        // Loading marks are cleared only while no screen shows the units.
        if (isIdle) {
            service.bleDevicesStorage.setAllLoading(false)
        }
    }
}
