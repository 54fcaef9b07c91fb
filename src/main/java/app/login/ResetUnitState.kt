/*
 * Returns a stored unit to a blank state: first and last seen set to the epoch instant, label,
 * name and RSSI average cleared, and loading turned off; an unknown address is ignored.
 */
package app.login

import app.common.TimeConstants
import hirondelle.date4j.DateTime
import timber.log.Timber

suspend fun DevicesManager.resetUnitState(address: String, tag: String) {
    devicesStorage.getByAddress(address)?.let {
        val time = DateTime.forInstant(0L, TimeConstants.zone)
        it.firstSeen = time
        it.lastSeen = time
        it.label = null
        it.name = null
        it.averageRssi = null
        it.isLoading = false
        devicesStorage.save(it)
        if (Timber.treeCount() > 0) Timber.d("LOADING = false ($tag) - reset OK")
    }
}
