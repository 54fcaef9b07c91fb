/*
 * Sets the loading flag of the unit at one address, logging it.
 */
package app.login

import timber.log.Timber

suspend fun DevicesManager.setDeviceLoading(address: String, flag: Boolean) {
    devicesStorage.setLoading(address, flag)
    if (Timber.treeCount() > 0) Timber.d("LOADING = $flag ($address) OK")
}
