package cz.drariren.wddriver.ui.main

import a5.q_2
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
import com.google.android.gms.location.LocationRequest
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BaseActivityPresenter
import entities.ActiveJourney
import entities.PurposeRepository
import debugsettings.DebugSettingsStorage
import app.ble.dao.LoginRepository
import i4.g_2
import items.MainState
import items.VehicleItem
import java.util.Timer
import javax.inject.Inject
import app.login.BaseManager
import obveza.ObveZaManager
import session.SessionStore
import app.settings.MainSettingsStorage
import sync.GetVehiclesManager

class MainPresenter @Inject constructor(
        private val bleDevicesStorage: LoginRepository,
        private val userSessionStorage: SessionStore,
        private val getVehiclesManager: GetVehiclesManager,
        private val debugSettingsStorage: DebugSettingsStorage,
        private val bleServiceLogStorage: BleServiceLogStorage,
        private val mainSettingsStorage: MainSettingsStorage,
        private val app: App,
        private val loggedOutBus: LoggedOutBus,
        private val obveZaManager: ObveZaManager,
        closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<MainView>(closeActivityBus), GetVehiclesManager.GetVehiclesListener {

    private var useHighAccuracy = false
    private var selectedDevice: ActiveJourney? = null
    private val mainState = MainState()
    private var bleStatus: PresenterBroadcastReceiver? = null
    private var bluetoothService: BluetoothLeService? = null
    private var apiAvailability: g_2? = null
    private var refreshTimer: Timer? = null
    private var lastFetchTime: Long? = null
    private var vehicles: List<VehicleItem> = emptyList()
    private val googleApi = h4.e_2.d
    private var firstRun = true

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The service is reconnected both before and after ensuring it runs and reporting it
            // as started, so devices are reconnected whichever step restores them.
            bluetoothService = (service as BluetoothLeService.LocalBinder).service
            bluetoothService?.reconnectDevices()
            BluetoothLeService.ServiceStarter.ensureServiceRunning(app)
            bluetoothService?.onServiceStarted()
            bluetoothService?.reconnectDevices()
        }
        // Cleared so later code sees no bound service after an unexpected disconnect.
        override fun onServiceDisconnected(arg0: ComponentName) {
            bluetoothService = null
        }
    }

    override fun onLogout() {
        // Shows login only when the session really ended, so a logout event after a new login is
        // ignored.
        if (!userSessionStorage.isLoggedIn())
            view?.showLogin()
    }

    override fun onFailed(e: Throwable) {
        view?.showLoadFailed()
    }

    override fun onError(t: Throwable) {
        view?.showError()
    }

    override fun onVehiclesProcessed() {
        view?.refreshVehicleList()
    }

    /**
     * Registers this presenter as the listener and marks loading before the manager is handed out,
     * so its callbacks reach this presenter.
     */
    override fun getAttachedManagers2(): List<BaseManager<*>> {
        getVehiclesManager.value = this
        getVehiclesManager.loading = true
        return listOf(getVehiclesManager)
    }

    fun checkLocationEnabled() {
        var isLocationPermitted = false
        val status = googleApi.c(app.applicationContext)
        // When the status check returns 0, location settings are resolved through the settings
        // request and the result arrives in the callback; the system location flag below is read
        // only otherwise.
        if (status == 0) {
            if (apiAvailability != null)
                apiAvailability!!.a(view as Activity, 18)
            else {
                // Copied now so the callback gets the value as it was when the request was made.
                val highAccuracy = useHighAccuracy
                val settingsBuilder = v4.b_2.a_2()
                settingsBuilder.b = true
                val request = LocationRequest()
                request.e = 104
                val requests = settingsBuilder.a
                requests.add(request)
                val activity = view as Activity
                // reads the location services API so that it is initialized
                v4.a_2.a
                val task: q_2 = v4.f_2(activity).b(v4.b_2(requests, false, settingsBuilder.b, null))
                // the completion listener runs on the main thread executor
                task.b.b(a5.m_2(a5.j_2.a, PresenterResolutionCallback(this, highAccuracy)))
                task.q()
            }
            return
        }

        // Android 9 and later report the location switch through LocationManager; older versions
        // use the secure LOCATION_MODE setting, where any value other than off counts as enabled.
        isLocationPermitted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = app.getSystemService(LocationManager::class.java)
            // A missing LocationManager counts as disabled.
            locationManager?.isLocationEnabled ?: false
        } else {
            Settings.Secure.getInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != 0
        }

        if (isLocationPermitted)
            view?.onLocationEnabled()
        else
            view?.onLocationDisabled()
    }

    fun onDeviceAction(deviceId: String, active: Boolean, action: VehicleItem.VehicleAction) {
        when (action) {
            is VehicleItem.VehicleAction.Enable -> view?.setDeviceEnabled(deviceId, active, true)
            is VehicleItem.VehicleAction.Disable -> view?.setDeviceEnabled(deviceId, active, false)
            is VehicleItem.VehicleAction.Settings -> view?.openDeviceSettings(deviceId, active)
            is VehicleItem.VehicleAction.Info -> view?.showDeviceInfo(deviceId)
        }
    }

    suspend fun refreshVehicles(updateTimestamp: Long, findActiveVehicle: Boolean): List<VehicleItem> {
        // lastFetchTime starts null and counts as 0, so the first call with any timestamp of 15000
        // or more always loads; a smaller timestamp returns the cached, initially empty, list.
        val timeSinceLastUpdate = updateTimestamp - (lastFetchTime ?: 0)
        if (timeSinceLastUpdate < 15000)
            return vehicles // Do not update more than once in 15 seconds
        val loadedVehicleDetails = obveZaManager.loadVehicleObveza()
        var vehicleWithDriverId: PurposeRepository? = null
        if (findActiveVehicle) {
            // With no active journey the token is null, so only measurements whose token is also
            // null mark a vehicle as active.
            val driverIdOfCurrentDriver = userSessionStorage.getActiveJourney()?.token
            if (loadedVehicleDetails.isNotEmpty()) {
                var mostRecentDriverIdTime: String? = null
                loadedVehicleDetails
                        .filterValues {
                            it?.find { m -> m.type == "driver_id" && m.auxData.token == driverIdOfCurrentDriver } != null
                        }
                        .forEach {
                            // The time is taken from the first "driver_id" entry of the vehicle,
                            // which need not be the entry whose token matched the current driver.
                            val time = it.value?.find { m ->
                                m.type == "driver_id"
                            }?.timestamp
                            // An empty or null best time is treated as unset, so a later vehicle
                            // with any time replaces one found without a time.
                            if (mostRecentDriverIdTime.isNullOrEmpty()) {
                                mostRecentDriverIdTime = time
                                vehicleWithDriverId = it.key
                            } else {
                                val currentMeasurementTime = time ?: ""
                                // Timestamps are compared as strings, so the newest wins only if
                                // they share one fixed-width sortable format; a missing time
                                // becomes "" and never replaces an earlier one.
                                if (mostRecentDriverIdTime!! < currentMeasurementTime) {
                                    mostRecentDriverIdTime = currentMeasurementTime
                                    vehicleWithDriverId = it.key
                                }
                            }
                        }
            }
        }
        val newVehicles = loadedVehicleDetails.map {
            return@map VehicleItem(
                    it.key.id.toString(),
                    it.key.name ?: "?",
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
        }.sortedWith(DeviceItemComparator())
        // The fetch time and cache are updated only after loading succeeds; if loading throws, the
        // next call tries again at once.
        lastFetchTime = updateTimestamp
        this.vehicles = newVehicles
        return newVehicles
    }

    companion object {
        const val DEFAULT_CONNECTION_CODE = 0
    }
}
