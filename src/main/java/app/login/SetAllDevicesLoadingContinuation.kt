package app.login

import logging.AppLogger

suspend fun DevicesManager.setAllDevicesLoadingContinuation(flag: Boolean) {
    // One storage call sets the loading flag for every unit at once.
    devicesStorage.setAllLoading(flag)
    if (AppLogger.level() > 0) AppLogger.log("LOADING = $flag (all) OK")
}
