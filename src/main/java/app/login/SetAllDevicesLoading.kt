package app.login

import timber.log.Timber as AppLogger

suspend fun DevicesManager.setAllDevicesLoading(flag: Boolean) {
    // One storage call sets the loading flag for every unit at once.
    devicesStorage.setAllLoading(flag)
    if (AppLogger.treeCount() > 0) AppLogger.d("LOADING = $flag (all) OK")
}
