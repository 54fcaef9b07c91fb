package app.login

import app.common.TimeConstants
import hirondelle.date4j.DateTime as LogWriter
import timber.log.Timber as AppLogger

suspend fun DevicesManager.resetUnitState(address: String, tag: String) {
    devicesStorage.getByAddress(address)?.let {
        // Epoch zero marks both timestamps as never seen.
        val time = LogWriter.forInstant(0L, TimeConstants.zone)
        it.firstSeen = time
        it.lastSeen = time
        it.label = null
        it.name = null
        it.averageRssi = null
        it.isLoading = false
        devicesStorage.save(it)
        if (AppLogger.treeCount() > 0) AppLogger.d("LOADING = false ($tag) - reset OK")
    }
}
