/*
 * Presents the main screen's vehicle list and the checks around it: location settings, the bound
 * Bluetooth LE service and taps on vehicle items. GetVehiclesManager downloads vehicles and
 * reports back through the Listener callbacks. When a download finishes, a flag is set so that the
 * next refreshVehicles call skips its 15-second throttle and rebuilds the list from
 * ObveZaManager's data, which is then cached in vehicles. Wherever a system screen or a settings
 * dialog is started, the view is cast to Activity, so it must be one. serviceConnection holds
 * bluetoothService only while the service is bound.
 */
package cz.drariren.wddriver.ui.main

import android.app.Activity
import android.content.ComponentName
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import blelog.BleServiceLogStorage
import buses.CloseActivityBus
import buses.LoggedOutBus
import app.main.callbacks.DeviceActionReference
import app.main.callbacks.DeviceItemComparator
import app.main.callbacks.MainView
import app.main.callbacks.PresenterBroadcastReceiver
import app.main.callbacks.PresenterResolutionCallback
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import android.content.Intent
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BaseActivityPresenter
import entities.ActiveJourney
import entities.VehicleEntity
import debugsettings.DebugSettingsStorage
import app.ble.dao.BleUnitsStorage
import com.google.android.gms.common.api.ResolvableApiException
import cz.drariren.wddriver.ui.main.data.MainState
import cz.drariren.wddriver.ui.main.data.DeviceListItem as VehicleItem
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import app.login.BaseManager
import obveza.ObveZaManager
import session.SessionStore
import app.settings.MainSettingsStorage
import app.wd.sync.GetVehiclesManager

/**
 * Acts as GetVehiclesManager's listener, which getAttachedManagers registers, and hands that
 * manager to the base presenter.
 */
class MainPresenter @Inject constructor(
        val bleDevicesStorage: BleUnitsStorage,
        val userSessionStorage: SessionStore,
        private val getVehiclesManager: GetVehiclesManager,
        val debugSettingsStorage: DebugSettingsStorage,
        val bleServiceLogStorage: BleServiceLogStorage,
        val mainSettingsStorage: MainSettingsStorage,
        val app: App,
        val loggedOutBus: LoggedOutBus,
        private val obveZaManager: ObveZaManager,
        closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<MainView>(closeActivityBus), GetVehiclesManager.Listener {

    /**
     * This is passed to PresenterResolutionCallback with each new location settings check.
     */
    var resolveOnFailure = false
    var selectedDevice: ActiveJourney? = null
    val mainState = MainState()
    var bleStateReceiver: PresenterBroadcastReceiver? = null
    var bluetoothService: BluetoothLeService? = null
    /**
     * When this is set, checkLocationEnabled starts this resolution again instead of building a
     * new settings request.
     */
    var locationResolution: ResolvableApiException? = null
    var refreshTimer: Timer? = null
    /**
     * This is the timestamp of the last rebuild in refreshVehicles. Null counts as 0, so the first
     * call always loads.
     */
    var lastFetchTime: Long? = null
    /**
     * Set by onVehiclesProcessed and consumed once by refreshVehicles through getAndSet(false), so
     * only one refresh gets to bypass the throttle.
     */
    private val vehiclesDownloaded = AtomicBoolean(false)
    /**
     * This is the last list that refreshVehicles built. Throttled calls return it unchanged.
     */
    private var vehicles: List<VehicleItem> = emptyList()
    private val googleApi = GoogleApiAvailability.getInstance()
    var firstRun = true

    /**
     * On connect, the service is taken from the binder, kept running, and told it has started. On
     * disconnect the reference is cleared, so every later ?. call on bluetoothService does
     * nothing.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            bluetoothService = (service as BluetoothLeService.LocalBinder).service
            bluetoothService?.reconnectDevices()
            BluetoothLeService.ensureServiceRunning(app)
            bluetoothService?.onServiceStarted()
            bluetoothService?.reconnectDevices()
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            bluetoothService = null
        }
    }

    /**
     * This navigates only when the session store reports that nobody is logged in.
     */
    override fun onLogout() {
        if (!userSessionStorage.isLoggedIn())
            view?.navigateToLogin()
    }

    override fun onFailed(e: Throwable?) {
        view?.showNoConnectionError()
    }

    override fun onError(t: Throwable?) {
        view?.showVehiclesLoadError()
    }

    override fun onVehiclesProcessed() {
        // The next refresh loads the backend vehicles again, with the downloaded ones, even when a
        // load that started before the download ends after it.
        vehiclesDownloaded.set(true)
        view?.hideRefreshing()
    }

    /**
     * Before the manager is returned, the listener and the loading flag are set, so its callbacks
     * reach this presenter.
     */
    override fun getAttachedManagers(): List<BaseManager<*>> {
        getVehiclesManager.listener = this
        getVehiclesManager.loading = true
        return listOf(getVehiclesManager)
    }

    /**
     * When the Play services availability check returns 0, the answer comes from the Play settings
     * client or from a stored resolution, and the method returns without calling
     * onLocationEnabled. Otherwise the device's own location setting decides.
     */
    fun checkLocationEnabled() {
        var isLocationEnabled = false
        val status = googleApi.isGooglePlayServicesAvailable(app.applicationContext)
        if (status == 0) {
            if (locationResolution != null)
                // Starting the resolution needs the view to be an Activity. Its result comes back
                // under MainActivity.REQUEST_LOCATION_SETTINGS.
                locationResolution!!.startResolutionForResult(view as Activity, MainActivity.REQUEST_LOCATION_SETTINGS)
            else {
                val settingsBuilder = LocationSettingsRequest.Builder()
                // With setAlwaysShow(true) the settings dialog is shown without a "never" option.
                settingsBuilder.setAlwaysShow(true)
                val request = LocationRequest.create()
                request.priority = 104
                settingsBuilder.addLocationRequest(request)
                val activity = view as Activity
                val task: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build())
                // the completion listener runs on the main thread executor
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, PresenterResolutionCallback(this, resolveOnFailure))
            }
            return
        }

        // From API 28, LocationManager answers directly, and a missing service counts as disabled.
        // Older versions read the secure LOCATION_MODE setting, where any value other than
        // LOCATION_MODE_OFF counts as enabled.
        isLocationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = app.getSystemService(LocationManager::class.java)
            locationManager?.isLocationEnabled ?: false
        } else {
            Settings.Secure.getInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != 0
        }

        if (isLocationEnabled)
            view?.onLocationEnabled()
        else
            view?.onLocationDisabled()
    }

    fun onDeviceAction(deviceId: String, active: Boolean, action: VehicleItem.Action) {
        when (action) {
            // A tap: the driving screen, already logged in when the driver is, or the BLE test in
            // test mode. Only BLE units have a sensor.
            is VehicleItem.Action.SELECT -> {
                // The search runs through the selected vehicle, then nearby, then other, and the
                // first item with a matching id wins.
                val item = (listOfNotNull(mainState.selectedVehicle) + mainState.nearbyVehicles + mainState.otherVehicles)
                        .find { it.id == deviceId }
                // When no item matches the id, the vehicle is treated as having a sensor.
                val hasBleSensor = item?.visible ?: true
                if (mainState.testMode)
                    view?.openBleTest(deviceId)
                else if (active)
                    view?.startDrivingAlreadyLoggedIn(deviceId, hasBleSensor)
                else
                    view?.startDriving(deviceId, hasBleSensor, true)
            }
            is VehicleItem.Action.Enable -> view?.setDeviceEnabled(deviceId, active, true)
            is VehicleItem.Action.Disable -> view?.setDeviceEnabled(deviceId, active, false)
            is VehicleItem.Action.Settings -> view?.openDeviceSettings(deviceId, active)
            is VehicleItem.Action.Info -> view?.showDeviceInfo(deviceId)
        }
    }

    /**
     * Builds the vehicle list, or returns the cached one when less than 15000 ms have passed since
     * the last rebuild. For example, with lastFetchTime 100000 a call at 110000 returns vehicles,
     * and a call at 115000 reloads. A finished download resets lastFetchTime to null first, so the
     * next call always reloads.
     */
    suspend fun refreshVehicles(updateTimestamp: Long, findActiveVehicle: Boolean): List<VehicleItem> {
        if (vehiclesDownloaded.getAndSet(false)) lastFetchTime = null
        val timeSinceLastUpdate = updateTimestamp - (lastFetchTime ?: 0)
        if (timeSinceLastUpdate < 15000)
            return vehicles // Do not update more than once in 15 seconds
        val loadedVehicleDetails = obveZaManager.loadVehicleObveza()
        var vehicleWithDriverId: VehicleEntity? = null
        if (findActiveVehicle) {
            // The active journey's token identifies the current driver in the "driver_id" entries.
            // Without a journey the token is null.
            val driverIdOfCurrentDriver = userSessionStorage.getActiveJourney()?.token
            if (loadedVehicleDetails.isNotEmpty()) {
                var mostRecentDriverIdTime: String? = null
                // Among the vehicles that hold a "driver_id" entry with this token, the one whose
                // timestamp is greatest in string order is kept. Ties keep the earlier vehicle,
                // and a null or empty first time lets the next match replace it.
                loadedVehicleDetails
                        .filterValues {
                            it?.find { m -> m.type == "driver_id" && m.auxData.token == driverIdOfCurrentDriver } != null
                        }
                        .forEach {
                            // The time is taken from the "driver_id" entry of the current driver.
                            val time = it.value?.find { m ->
                                m.type == "driver_id" && m.auxData.token == driverIdOfCurrentDriver
                            }?.timestamp
                            if (mostRecentDriverIdTime.isNullOrEmpty()) {
                                mostRecentDriverIdTime = time
                                vehicleWithDriverId = it.key
                            } else {
                                // A missing time becomes an empty string, which never compares
                                // greater, so that vehicle cannot take over.
                                val currentMeasurementTime = time ?: ""
                                if (mostRecentDriverIdTime!! < currentMeasurementTime) {
                                    mostRecentDriverIdTime = currentMeasurementTime
                                    vehicleWithDriverId = it.key
                                }
                            }
                        }
            }
        }
        // One item is built per loaded vehicle. Only the driver flag varies with the search above,
        // and the comparator then sets the order.
        val newVehicles = loadedVehicleDetails.map {
            return@map VehicleItem(
                    it.key.id.toString(),
                    it.key.registration ?: "?",
                    "Munic",
                    "",
                    -100,
                    false,
                    vehicleWithDriverId?.id == it.key.id,
                    true,
                    false,
                    true,
                    true,
                    false,
                    DeviceActionReference(this)
            )
        }.sortedWith(DeviceItemComparator<VehicleItem>())
        // The timestamp and the cache are updated only after a successful load. If
        // loadVehicleObveza throws, the next call tries again.
        lastFetchTime = updateTimestamp
        this.vehicles = newVehicles
        return newVehicles
    }

    /** Pull to refresh: the vehicles are downloaded again. */
    fun onRefresh() {
        // When the download ends, onVehiclesProcessed hides the refresh indicator and lets the
        // next refreshVehicles call reload at once.
        getVehiclesManager.getVehicles()
    }

    /** The empty state's retry: the permissions are asked for again. */
    fun onLocationPermissionRequestClick() {
        view?.checkPermissions()
    }

    /** The auto-login warning: the system's battery optimisation settings. */
    fun onAutoLoginWarningClick() {
        (view as Activity?)?.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    companion object {
        const val DEFAULT_CONNECTION_CODE = 0
    }
}
