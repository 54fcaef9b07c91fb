package cz.drariren.wddriver.ui.driving

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.LiveData
import app.ble.BleUnit
import app.ble.getLoginState
import app.common.CommandBuilder.TripType
import app.login.BaseManager
import app.settings.MainSettingsStorage
import app.wd.sync.JourneyPurposesManager
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BasePresenter
import driving.handlers.DrivingLiveDataObserver
import driving.handlers.DrivingView
import driving.handlers.PresenterUpdateTask
import driving.handlers.TripTimerTask
import entities.ActiveJourney
import entities.PurposeEntity
import kotlinx.coroutines.launch
import obveza.ObveZaManager
import session.SessionStore
import java.util.Timer

/**
 * The driving screen's state: the unit it is opened for, the role and trip of the session, the
 * purposes, the takeover countdown and the bound BLE service, through which it logs in and out.
 */
class DrivingPresenter(
    val context: Context,
    val preferences: MainSettingsStorage,
    val sessionStore: SessionStore,
    val journeyPurposesManager: JourneyPurposesManager,
    val repository: ObveZaManager,
    private val database: WDDriverDatabase
) : BasePresenter<DrivingView>() {

    /** What this screen sends to the unit: role, purpose, note and trip type. */
    class Session {
        /**
         * Starts as driver; setUp and login copy isDriving into it, and each state the unit
         * advertises overrides it.
         */
        var isDriver = true
        var purposeId: Int? = null
        var note: String? = null
        var tripType: TripType? = null
    }

    var deviceAddress = ""
    var isDriving = true
    var forceLogin = false
    var hasBleSensor = true
    var alreadyLoggedIn = false
    var isLoggedIn = false
    /**
     * Non-null while a role change or the new-driver dialog waits for the unit's answer. While it
     * is set, onUnitChanged does not show the dialog again.
     */
    var pendingRoleChange: Boolean? = null
    val session = Session()
    var isPurposeSelectionEnabled = true
    var lastPurposeChange = 0L
    var lastUpdateTime = 0L
    var isWaiting = false
    var timeoutConfirmed = false
    var tickCount = 0L
    /**
     * Countdown length in seconds. The timer ticks once a second, with the first tick one second
     * after restartTimer.
     */
    var tripDuration = 30L
    var driverInfo: ActiveJourney? = null
    var loginReceiver: BroadcastReceiver? = null
    var bleService: BluetoothLeService? = null
    var unitDataListener: ((BleUnit) -> Unit)? = null

    private var purposes: LiveData<List<PurposeEntity>>? = null
    private var unit: LiveData<BleUnit>? = null
    private val purposesObserver = DrivingLiveDataObserver(this, 0)
    private val unitObserver = DrivingLiveDataObserver(this, 1)
    private var timer: Timer? = null
    private var updates: Timer? = null

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The service is bound in the same process, so the binder is its LocalBinder.
            bleService = (service as BluetoothLeService.LocalBinder).service
            bleService?.onServiceStarted()
            // Only the first connection logs in; a screen started again finds the login done.
            if (alreadyLoggedIn) {
                view?.hideLoading()
            } else {
                alreadyLoggedIn = true
                login(forceLogin)
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bleService = null
        }
    }

    override fun getAttachedManagers(): List<BaseManager<*>> = listOf()

    override fun onAttachView() {}

    private val userId get() = sessionStore.getSession()?.userId?.toString()

    /** Starts watching the purposes and the unit, whose state tells the role and trip type. */
    fun setUp() {
        session.isDriver = isDriving
        unitDataListener = { onUnitChanged(it) }
        // observeForever ignores any lifecycle. destroy must remove both observers, or the
        // LiveData keep this presenter referenced.
        purposes = journeyPurposesManager.journeyPurposesStorage.getAll().also { it.observeForever(purposesObserver) }
        unit = database.getBleUnitDao().observeUnitByAddress(deviceAddress).also { it.observeForever(unitObserver) }
    }

    /** Shows the vehicle of the unit. */
    fun loadData() {
        launch {
            val unit = database.getBleUnitDao().getUnitByAddress(deviceAddress)
            view?.showDriverInfo(unit?.carLicensePlate, unit?.carModel)
        }
    }

    /** Lists the purposes again, with the session's selection. */
    fun load() {
        // Does nothing until the purposes LiveData has delivered a first value.
        purposes?.value?.let { purposesObserver.onChanged(it) }
    }

    /** Logs in to the unit in the chosen role. */
    fun login(force: Boolean) {
        // Nothing is sent before the service is bound; onServiceConnected calls login once the
        // binding exists.
        val service = bleService ?: return
        session.isDriver = isDriving
        if (isDriving) {
            // Without a chosen trip type, the default from the settings is sent.
            service.loginDriver(deviceAddress, session.tripType ?: preferences.defaultTripType(), force, session.purposeId, session.note)
        } else {
            val address = deviceAddress
            service.bluetoothManager.run {
                updateDeviceStatus(address, true)
                // The second argument is true only while the service's loginCount is zero or less.
                addAction(BluetoothCryptoManager.Action.LOGIN_PASSENGER, service.loginCount <= 0)
                addAction(BluetoothCryptoManager.Action.LOG_UNIT_STATE, service.loginCount <= 0)
                connectToAddress(address)
            }
        }
    }

    /** The answer of a collision dialog: true drives, false rides along. */
    fun onRoleAnswer(isDriver: Boolean) {
        view?.closeDialog()
        view?.showLoading()
        isDriving = isDriver
        // Forced, unlike the first login, which passes forceLogin.
        login(true)
    }

    /** Takes the other role before the countdown ends. */
    fun changeRole(isDriver: Boolean) {
        stopTimer()
        // Set before login so that the unit's answer does not open the new-driver dialog.
        pendingRoleChange = isDriver
        view?.showLoading()
        isDriving = isDriver
        login(true)
    }

    fun selectTripType(type: TripType) {
        session.tripType = type
        view?.showPurposeType(type)
        view?.showLoading()
        // Logs in again with force, keeping the chosen purpose and note.
        bleService?.loginDriver(deviceAddress, type, true, session.purposeId, session.note)
    }

    /** A login failed or the countdown ran out: the driver is asked again. */
    fun resetDriverLogin() {
        stopTimer()
        driverInfo = null
        pendingRoleChange = null
        view?.showDriverAlreadyLoggedDialog()
    }

    fun onUserLoggedOut() = onLoggedOut()

    fun onLoggedOut() {
        isLoggedIn = false
        stopUpdates()
        view?.close()
    }

    /** The driver or passenger button of a notification was pressed: that role is shown. */
    fun handleNotificationAction() {
        session.isDriver = isDriving
        view?.showRole(!isDriving)
    }

    /** Counts the takeover time down from [tripDuration] seconds. */
    fun restartTimer() {
        stopTimer()
        // Cancelling first leaves a single countdown running; tickCount restarts at zero.
        tickCount = 0
        driverInfo = sessionStore.currentDriver()
        timer = Timer().apply { schedule(TripTimerTask(this@DrivingPresenter), 1000, 1000) }
    }

    /** Reads the unit again (the screen without a BLE sensor has no service to tell it). */
    fun updateState() {
        launch {
            database.getBleUnitDao().getUnitByAddress(deviceAddress)?.let { unitDataListener?.invoke(it) }
        }
    }

    fun stopUpdates() {
        stopTimer()
        updates?.cancel()
        updates = null
    }

    fun setActive(active: Boolean) {
        stopUpdates()
        // stopUpdates also stops the takeover countdown. When active, PresenterUpdateTask runs at
        // once and then every 2000 ms.
        if (active) updates = Timer().apply { schedule(PresenterUpdateTask(this@DrivingPresenter), 0, 2000) }
    }

    override fun destroy() {
        stopUpdates()
        purposes?.removeObserver(purposesObserver)
        unit?.removeObserver(unitObserver)
        super.destroy()
    }

    fun detachView() = destroy()

    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /** The unit's advertised state: who is logged in, in which role and trip type. */
    private fun onUnitChanged(unit: BleUnit) {
        // null means this user has no login on the unit; the role and trip type then stay as they
        // were.
        val state = unit.getLoginState(userId)
        isLoggedIn = state != null
        if (state == null) return
        // Only the low four bits of the first value count; 0x13 and 0x03 both give 3.
        if (state.first.toInt() and 0xF == 3 && pendingRoleChange == null && session.isDriver) {
            // Several users are logged in while this one drives: who drives now?
            pendingRoleChange = true
            view?.showNewDriverDialog()
            return
        }
        // Any received state ends a pending role change.
        pendingRoleChange = null
        session.isDriver = state.second
        session.tripType = state.third
        view?.showPurposeType(state.third)
        // showRole takes the opposite of the driver flag, as in handleNotificationAction.
        view?.showRole(!state.second)
        view?.hideLoading()
    }
}
