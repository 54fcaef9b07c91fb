/*
 * Sets every stored unit's loading flag, logging if Timber has trees.
 */
package app.login

import timber.log.Timber

suspend fun DevicesManager.setAllDevicesLoading(flag: Boolean) {
    devicesStorage.setAllLoading(flag)
    if (Timber.treeCount() > 0) Timber.d("LOADING = $flag (all) OK")
}
