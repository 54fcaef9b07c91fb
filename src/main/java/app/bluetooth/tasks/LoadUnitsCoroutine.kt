/*
 * Loads the stored units and keeps only those with a non-blank name whose last-seen time, shifted
 * by 120, is not before now. It then hands them to CheckUnitsStateCoroutine on the IO dispatcher
 * in the service's scope.
 */
package app.bluetooth.tasks

import androidx.lifecycle.ActivityHelpers
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.common.TimeConstants

class LoadUnitsCoroutine (
    private val service: BluetoothLeService
) {

    suspend fun run () {
        // keep named units whose last-seen time shifted by 120 is not before now
        val units = service.bleDevicesStorage.getAll().filter {
            !it.name.isNullOrBlank() &&
                    ActivityHelpers.plusSeconds(it.lastSeen, 120).run {
                        val now = ActivityHelpers.now(TimeConstants.UTC)
                        // Equality counts as fresh, so a unit whose shifted time equals now is
                        // still kept.
                        this > now || this == now
                    }
        }
        // run returns as soon as the check is launched and does not wait for it to finish.
        service.launch(Dispatchers.IO) {
            CheckUnitsStateCoroutine(service, units).run(this)
        }
    }
}
