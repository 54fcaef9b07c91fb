package app.login

import timber.log.Timber as AppLogger

suspend fun DevicesManager.setDeviceLoading(address: String, flag: Boolean) {
    // Sets loading for just the unit with this address.
    devicesStorage.setLoading(address, flag)
    if (AppLogger.treeCount() > 0) AppLogger.d("LOADING = $flag ($address) OK")
}
