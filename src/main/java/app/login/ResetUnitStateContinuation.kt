package app.login

import app.common.TimeConstants
import hirondelle.date4j.DateTime as LogWriter
import logging.AppLogger

suspend fun DevicesManager.resetUnitStateContinuation(address: String, tag: String) {
    devicesStorage.getByAddress(address)?.let {
        // Epoch zero marks both timestamps as never seen.
        val time = LogWriter.ofEpoch(0L, TimeConstants.zone)
        it.firstSeen = time
        it.lastSeen = time
        it.label = null
        it.name = null
        it.averageRssi = null
        it.isLoading = false
        devicesStorage.save(it)
        // The message says true, but this path clears isLoading to false.
        if (AppLogger.level() > 0) AppLogger.log("LOADING = true ($tag) - reset OK")
    }
}
