package app.main.callbacks

import androidx.lifecycle.LifecycleOwner
import base.BaseView
import cz.drariren.wddriver.ui.main.data.MainState

/** The main screen as its presenter and callbacks see it. */
interface MainView : BaseView, LifecycleOwner {
    fun showVehicles(state: MainState)
    fun hideRefreshing()
    fun showVehiclesLoadError()
    fun showNoConnectionError()
    fun navigateToLogin()
    /**
     * The name may be null.
     */
    fun setDriverName(name: String?)
    /** Asks for the missing permissions, then checks that location is on. */
    fun checkPermissions()
    /**
     * Asks for one permission; checkPermissions asks for all the missing ones.
     */
    fun requestPermission(permission: String)
    /** Location is on (the settings check passed). */
    fun onLocationEnabled()
    fun onLocationDisabled()
    fun showBtIndicator()
    fun showSwipeRefresh()
    fun openDebugOptions()
    fun openSettings()
    fun openDriverBehaviour()
    /**
     * startDriving takes a device id and the driving flag; the already-logged-in variant takes the
     * unit address instead.
     */
    fun startDriving(deviceId: String, hasBleSensor: Boolean, isDriving: Boolean)
    fun startDrivingAlreadyLoggedIn(address: String, hasBleSensor: Boolean)
    fun openBleTest(deviceId: String)

    // No card asks for these actions; the screen has nothing to show for them.
    fun setDeviceEnabled(deviceId: String, active: Boolean, enabled: Boolean) {}
    fun openDeviceSettings(deviceId: String, active: Boolean) {}
    fun showDeviceInfo(deviceId: String) {}
}
