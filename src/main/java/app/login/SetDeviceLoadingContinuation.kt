package app.login

import logging.AppLogger

suspend fun DevicesManager.setDeviceLoadingContinuation(address: String, flag: Boolean) {
    // Sets loading for just the unit with this address.
    devicesStorage.setLoading(address, flag)
    if (AppLogger.level() > 0) AppLogger.log("LOADING = $flag ($address) OK")
}
