/*
 * Runs a foreground Android service that keeps Bluetooth LE scanning and unit connections alive,
 * turns BluetoothCryptoManager callbacks into app broadcasts, and shows trip and multiple-login
 * notifications. Bound screens reach the instance through LocalBinder and count themselves in
 * loginCount via onServiceStarted. setLoginCount then flips isLoggedIn, which switches the manager
 * between reconnecting known units and scanning. onStartCommand honours a persisted turned-off
 * flag and, with permissions, starts a 2-second journey timer, while a minute-tick receiver
 * restarts stale scans and sends a periodic heartbeat. Storage work runs on Dispatchers.IO and
 * notification work on Main, all under one SupervisorJob that onDestroy cancels.
 */
package cz.drariren.wddriver.services.bluetooth

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanSettings
import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.ActivityHelpers
import androidx.lifecycle.MutableLiveData
import ble.BleServiceListener
import ble.HeartbeatJob
import bleservice.BleServiceObserver
import bleservice.JourneyTimerJob
import bleservice.LoginResetJob
import com.selvolio.driver.fleet.R
import androidx.core.app.NotificationManagerCompat
import app.ble.customName
import app.ble.getFallbackName
import app.ble.getLoginState
import app.ble.getTitle
import app.ble.isLoggedIn
import app.ble.licensePlate
import app.ble.vehicleName
import app.common.CommandBuilder
import cz.drariren.wddriver.App
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import app.ble.dao.BleUnitsStorage
import app.common.TimeConstants
import buses.AppInForegroundBus
import buses.JourneyStateChangedBus
import buses.RestartBleServiceBus
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import blelog.BleServiceLogStorage
import app.ble.BleUnit
import model.BleServiceLogEntry
import app.login.IdleNotificationManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import session.SessionStore
import app.settings.MainSettingsStorage
import kotlinx.coroutines.SupervisorJob

/**
 * Implementing CoroutineScope makes every bare launch in this class use the coroutineContext
 * below, so all of them share one parent job.
 */
class BluetoothLeService : LifecycleService(), BleServiceListener, CoroutineScope {

    /**
     * This is a getter computed on each access, so it can read serviceScope even though that field
     * is declared further down. The SupervisorJob lets one failed child coroutine end without
     * cancelling the others, and cancelling this context in onDestroy stops every coroutine the
     * service launched.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + serviceScope

    /**
     * These fields are assigned by hand in onCreate from App.component, so none of them may be
     * read before onCreate has run.
     */
    @Inject lateinit var userSessionStorage: SessionStore
    @Inject lateinit var bleDevicesStorage: BleUnitsStorage
    @Inject lateinit var mainSettingsStorage: MainSettingsStorage
    @Inject lateinit var journeyStateChangedBus: JourneyStateChangedBus
    @Inject lateinit var restartBleServiceBus: RestartBleServiceBus
    @Inject lateinit var bleServiceLogStorage: BleServiceLogStorage
    @Inject lateinit var appInForegroundBus: AppInForegroundBus
    @Inject lateinit var bluetoothManager: BluetoothCryptoManager

    /**
     * These helpers take the service as a parameter and, being in its companion, can read and
     * write its private state such as lastLoginState and isForeground.
     */
    companion object Shared {
        /** The multiple-vehicles notification's own id (1 is the foreground notification's). */
        const val MULTIPLE_VEHICLES_NOTIFICATION_ID = 2

        /** By name: the screen is built apart from the service. */
        private const val DRIVING_ACTIVITY = "cz.drariren.wddriver.ui.driving.DrivingActivity"

        /**
         * Posts the idle notification as foreground notification id 1. The trip notification later
         * reuses id 1, so it replaces this one instead of adding a second. A service started with
         * startForegroundService must call startForeground soon after, which is why onStartCommand
         * calls this first.
         */
        fun startForegroundCompat(service: BluetoothLeService) {
            service.startForeground(
                1,
                IdleNotificationManager.buildIdleNotification(service)
            )
            if (!service.isForeground) {
                service.isForeground = true
            }
        }

        /**
         * Posts or refreshes the trip notification for the user's login state on a unit, then may
         * post a prompt to log in as driver or passenger. The Triple from getLoginState holds a
         * status code, the driving flag and the trip type, and null leads to clearLoginAndNotify.
         * Every shown caller runs this on the main thread, which keeps the reads and writes of
         * lastLoginState from interleaving.
         */
        fun showTripNotification(service: BluetoothLeService, userId: String?, device: BleUnit) {
            val loginState = device.getLoginState(userId)
            // The trip notification is refreshed only when the role or the trip type changed
            val isUnchanged = service.lastLoginState?.second == loginState?.second &&
                service.lastLoginState?.third == loginState?.third

            // Example: with lastLoginState null and a new state of driving on a business trip,
            // null differs from true, so the notification is built. A later call with the same
            // role and trip type but another status code skips this block, and when both states
            // are null nothing is posted here.
            if (!isUnchanged) {
                if (loginState != null) {
                    val tripType = loginState.third
                    val isDriving = loginState.second
                    val tripState = IdleNotificationManager.LoginState(
                        device.address,
                        loginState.first,
                        isDriving,
                        tripType
                    )
                    // doVibrate is true when the new state does not equal the one last posted
                    // through IdleNotificationManager. It picks the priority below and is logged.
                    val doVibrate = tripState != IdleNotificationManager.loginState
                    if (Timber.treeCount() > 0) {
                        Timber.d("Sending notification tripType=$tripType, device=$device, isDriver=$isDriving, vibrate=$doVibrate")
                    }
                    // Driver and passenger trips use separate channel ids, so on Android 8 and
                    // later each channel's own sound and vibration settings apply.
                    val builder = Builder(
                        service,
                        if (isDriving) "com.selvolio.driver.fleet.notifications.driver" else "com.selvolio.driver.fleet.notifications.passenger"
                    )
                    // Opens the driving screen by class name with the unit address and role, so a
                    // tap returns to the trip this notification describes.
                    val activityIntent = Intent().setClassName(service, DRIVING_ACTIVITY).apply {
                        action = "already_logged_in"
                        putExtra("device_id", device.address)
                        putExtra("is_driving", isDriving)
                    }
                    // Targets this service with the stop action, which onStartCommand handles by
                    // persisting the turned-off flag and stopping.
                    val stopServiceIntent = Intent(service, BluetoothLeService::class.java).apply {
                        action = "com.selvolio.driver.fleet_stop_service"
                    }

                    builder.setSmallIcon(R.drawable.ic_stat_name)

                    builder.setContentTitle(service.getString(
                        R.string.notification_ongoing_trip_title,
                        if (tripType == CommandBuilder.TripType.BUSINESS) {
                            service.getString(R.string.trip_type_business).lowercase(Locale.getDefault())
                        } else {
                            service.getString(R.string.trip_type_private).lowercase(Locale.getDefault())
                        }
                    ))
                    // The label falls back in order: a non-blank custom name, a non-blank vehicle
                    // name, the licence plate even if blank, the fallback name, and finally an
                    // empty string.
                    val deviceLabel = device.customName?.takeIf { it.isNotBlank() }
                        ?: device.vehicleName?.takeIf { it.isNotBlank() }
                        ?: device.licensePlate
                        ?: device.getFallbackName()
                        ?: ""
                    // The driver's full name is appended in parentheses only when present and
                    // non-blank. The text then reads as the role message, a bullet, the unit label
                    // with its first letter capitalised, and an optional name suffix.
                    val driverName = service.userSessionStorage.currentDriver()?.fullName?.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""
                    builder.setContentText("${service.getString(if (isDriving) R.string.notification_ongoing_trip_message_driver else R.string.notification_ongoing_trip_message_passenger)} \u2022 ${deviceLabel.replaceFirstChar { it.titlecase(Locale.getDefault()) }}$driverName")

                    builder.setContentIntent(PendingIntent.getActivity(
                        service,
                        0,
                        activityIntent,
                        ActivityHelpers.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                    ))
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier stop intent
                    // instead of updating its extras.
                    builder.addAction(R.drawable.ic_close, service.getString(R.string.notification_action_turn_off), PendingIntent.getService(service, 0, stopServiceIntent, ActivityHelpers.immutableFlags(PendingIntent.FLAG_CANCEL_CURRENT)))
                    // A high priority makes the changed state heads-up; a low one keeps an unchanged
                    // refresh low so it does not interrupt.
                    builder.setPriority(if (doVibrate) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW)
                    // Before Android 8 there are no channels, so sound, lights and vibration are
                    // set on the builder. Each pattern starts with a 0 ms delay and then
                    // alternates on and off times. The driver gets two 300 ms pulses 200 ms apart;
                    // the passenger gets three 100 ms pulses.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        builder.run {
                            // The lights default also sets FLAG_SHOW_LIGHTS; the sound comes with the
                            // sonification audio attributes on the notification stream.
                            setDefaults(Notification.DEFAULT_LIGHTS)
                            setSound(Uri.parse("android.resource://com.selvolio.driver.fleet/${if (isDriving) R.raw.notification else R.raw.notification_passenger}"), AudioManager.STREAM_NOTIFICATION)
                            setVibrate(if (isDriving) {
                                longArrayOf(0, 300, 200, 300)
                            } else {
                                longArrayOf(0, 100, 100, 100, 100, 100)
                            })
                        }
                    }
                    // Posting under id 1 swaps the foreground notification's content. The cancel
                    // removes any multiple-login prompt for this unit, since that prompt uses the
                    // address hash as its id.
                    val notificationManager = NotificationManagerCompat.from(service)
                    notificationManager.notify(1, builder.build())
                    notificationManager.cancel(null, device.address.hashCode())
                    // Stored so the next call's doVibrate compares against what is now shown.
                    IdleNotificationManager.loginState = tripState
                } else {
                    // A null state after a non-null one clears every notification and restores the
                    // idle one; that call also sets lastLoginState to null.
                    service.clearLoginAndNotify()
                }
            }

            // The low four bits of the first value hold the login status
            if (service.lastLoginState != null && (service.lastLoginState!!.first.toInt() and 0xF) != 2) {
                service.lastLoginState = loginState
                return
            }

            // Status 3 leads to a notification with two actions that force a driver or a passenger
            // login, plus a tap intent that opens the driving screen as already logged in.
            if (loginState != null && (loginState.first.toInt() and 0xF) == 3) {
                if (Timber.treeCount() > 0) {
                    Timber.d("Sending notification multiple login device=$device")
                }
                val activityIntent = Intent().setClassName(service, DRIVING_ACTIVITY).apply {
                    action = "already_logged_in"
                }
                ActivityHelpers.putExtras(activityIntent, arrayOf<Pair<String, Any?>>(
                    "device_id" to device.address,
                    "already_logged_in" to true
                ))
                val driverIntent = Intent().setClassName(service, DRIVING_ACTIVITY).apply {
                    action = "force_login"
                    putExtra("device_id", device.address)
                    putExtra("is_driving", true)
                }
                val passengerIntent = Intent().setClassName(service, DRIVING_ACTIVITY).apply {
                    action = "force_login"
                    putExtra("device_id", device.address)
                    putExtra("is_driving", false)
                }
                // Both intents only differ in extras, so distinct request codes keep them apart
                val driverPendingIntent = PendingIntent.getActivity(
                    service,
                    1,
                    driverIntent,
                    ActivityHelpers.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                )
                val passengerPendingIntent = PendingIntent.getActivity(
                    service,
                    2,
                    passengerIntent,
                    ActivityHelpers.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                )

                // Posted under the address hash, so each unit has at most one prompt; the trip
                // branch above cancels it once that unit's trip notification is posted.
                val builder = Builder(service, "com.selvolio.driver.fleet.notifications.nearby_vehicles")
                builder.setSmallIcon(R.drawable.ic_stat_name)
                builder.setContentTitle(service.getString(R.string.notification_login_multiple_drivers_title, device.getTitle().replaceFirstChar { it.titlecase(Locale.getDefault()) }))
                builder.setContentText(service.getString(R.string.notification_login_multiple_drivers))
                // Request code 3: the trip notification's intent (0) has the same action, and
                // would otherwise take this prompt's extras.
                builder.setContentIntent(PendingIntent.getActivity(
                    service,
                    3,
                    activityIntent,
                    ActivityHelpers.immutableFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                ))
                builder.setStyle(BigTextStyle(builder))
                // Auto-cancel removes the prompt once it is tapped, so it does not linger beside
                // the trip notification.
                builder.setAutoCancel(true)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                builder.addAction(R.drawable.ic_driver, service.getString(R.string.notification_action_driver), driverPendingIntent)
                builder.addAction(R.drawable.ic_passenger, service.getString(R.string.notification_action_passenger), passengerPendingIntent)
                NotificationManagerCompat.from(service).notify(device.address.hashCode(), builder.build())
            }

            // Like the early return above, this records the new state, so every path leaves
            // lastLoginState equal to loginState.
            service.lastLoginState = loginState
        }

        /**
         * Starts the service with the start action only when ActivityManager does not list it as
         * running. That action makes onStartCommand clear a persisted turned-off flag. On Android
         * 8 and later startForegroundService is needed, and onStartCommand answers it with
         * startForegroundCompat.
         */
        fun ensureServiceRunning(ctx: Context) {
            val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val services = manager.getRunningServices(Integer.MAX_VALUE)
            var alreadyRunning = false
            for (service in services) {
                if (service.service.className == BluetoothLeService::class.java.name) {
                    alreadyRunning = true
                    break
                }
            }
            if (!alreadyRunning) {
                val serviceStartIntent = Intent(ctx, BluetoothLeService::class.java)
                serviceStartIntent.action = "com.selvolio.driver.fleet_start_service"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(serviceStartIntent)
                } else {
                    ctx.startService(serviceStartIntent)
                }
            }
        }
    }

    /**
     * Returns the LocalBinder, which hands this instance to the binding component.
     */
    override fun onBind(intent: Intent): IBinder {
        if (Timber.treeCount() > 0) {
            Timber.d("onBind")
        }
        super.onBind(intent)
        return binder
    }

    /**
     * Fills the injected fields and initialises the Bluetooth manager. It then registers for
     * minute ticks and subscribes to the restart and app-in-foreground buses, with this service as
     * lifecycle owner.
     */
    override fun onCreate() {
        if (Timber.treeCount() > 0) {
            Timber.d("onCreate")
        }
        super.onCreate()
        // Each provider's get() supplies an instance. This must come before logServiceEvent and
        // bluetoothManager.initialize, which read these lateinit fields.
        App.component.run {
            this@BluetoothLeService.bluetoothManager = bluetoothCryptoManager.get()
            this@BluetoothLeService.userSessionStorage = sessionStore.get()
            this@BluetoothLeService.bleDevicesStorage = bleUnitsStorage.get()
            this@BluetoothLeService.mainSettingsStorage = mainSettingsStorage.get()
            this@BluetoothLeService.journeyStateChangedBus = journeyStateChangedBus.get()
            this@BluetoothLeService.restartBleServiceBus = restartBleServiceBus.get()
            this@BluetoothLeService.bleServiceLogStorage = bleServiceLogStorage.get()
            this@BluetoothLeService.appInForegroundBus = appInForegroundBus.get()
        }
        logServiceEvent("onCreate", null)
        bluetoothManager.initialize(this)
        val filter = IntentFilter(Intent.ACTION_TIME_TICK)
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so it is registered
        // here and unregistered in onDestroy.
        registerReceiver(timeTickReceiver, filter)

        Handler(Looper.getMainLooper())

        restartBleServiceBus.observe(this, BleServiceObserver(this, 2))
        appInForegroundBus.observe(this, BleServiceObserver(this, 3))

        if (Timber.treeCount() > 0) {
            Timber.d("Manufacturer " + Build.MANUFACTURER)
        }
        // For the manufacturer matched here, a partial wake lock keeps the CPU running. It is held
        // with no timeout until onDestroy releases it.
        if (Build.MANUFACTURER.lowercase(Locale.getDefault()) == "huawei") {
            if (Timber.treeCount() > 0) {
                Timber.d("Init Huawei optimizations")
            }
            var powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "LocationManagerService"
            )
            wakeLock?.acquire()
        }
    }

    /**
     * Tears down in roughly the reverse order of setup: the receiver, the observers, the journey
     * timer, scanning and the manager, then every coroutine through the shared job, and last the
     * wake lock if one was taken.
     */
    override fun onDestroy() {
        if (Timber.treeCount() > 0) {
            Timber.d("onDestroy")
        }

        logServiceEvent("onDestroy", null)

        unregisterReceiver(timeTickReceiver)
        loggedInState.removeObservers(this)
        journeyStateChangedBus.removeObservers(this)
        try {
            timer?.cancel()
            timer = null
        } catch (e: Throwable) {
            Timber.e(e)
        }
        // Cleared together with the timer, so the flag never reports a cancelled timer as running.
        timerRunning = false
        bluetoothManager.stopScanning()
        bluetoothManager.release()
        coroutineContext.cancel()
        isForeground = false
        wakeLock?.release()
        super.onDestroy()
    }

    /**
     * Decides from the intent action and the persisted turned-off flag whether to keep running.
     * Example: the notification's turn-off action saves the flag as true. A later sticky restart
     * delivers a null intent, whose action is not the start action, so the service stops again.
     * The start action from ensureServiceRunning instead clears the flag and continues.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Timber.treeCount() > 0) {
            Timber.d("onStartCommand")
        }
        super.onStartCommand(intent, flags, startId)

        // Called before any early return, so the foreground requirement is met even when the
        // service stops right after.
        startForegroundCompat(this)
        if (intent?.action == "com.selvolio.driver.fleet_stop_service") {
            mainSettingsStorage.setServiceTurnedOff(true)
            bluetoothManager.stopScanning()
            stopSelfService()
            isForeground = false
            return START_NOT_STICKY
        }
        val isTurnedOff = mainSettingsStorage.isServiceTurnedOff()
        if (isTurnedOff && intent?.action == "com.selvolio.driver.fleet_start_service") {
            mainSettingsStorage.setServiceTurnedOff(false)
        } else if (isTurnedOff && intent?.action != "com.selvolio.driver.fleet_start_service") {
            bluetoothManager.stopScanning()
            stopSelfService()
            isForeground = false
            return START_NOT_STICKY
        }
        // Without the needed permission the service stays sticky but does no BLE work until a
        // later start command finds the permission granted.
        if (hasRequiredPermissions()) {
            if (!bluetoothManager.isInitialized) {
                bluetoothManager.initialize(this)
            }

            // timerRunning keeps repeated start commands from restarting the journey timer and
            // subscribing the observers again.
            if (!timerRunning) {
                startForegroundCompat(this)
                startJourneyTracking()
            }
            bluetoothManager.reconnectDevices()
            bluetoothManager.scanForDevices()
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the turned-off check above handles.
        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        if (Timber.treeCount() > 0) {
            Timber.d("onUnbind")
        }
        return super.onUnbind(intent)
    }

    /**
     * One job for every coroutine this service launches. SupervisorJob(null) has no parent, so it
     * lives until onDestroy cancels it.
     */
    private val serviceScope = SupervisorJob(null)

    var deviceAddresses: List<String> = ArrayList()

    private val binder = LocalBinder()
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * The last login Triple seen by showTripNotification (status code, driving flag, trip type),
     * or null when no login is shown.
     */
    private var lastLoginState: Triple<Short, Boolean, CommandBuilder.TripType>? = null
    /**
     * True from startForegroundCompat until a stop path or onDestroy resets it. onServiceStarted
     * uses it to choose between clearing the turned-off flag and starting tracking.
     */
    private var isForeground = false

    /**
     * Each failure callback broadcasts its action with success false and the unit status. The
     * matching success callbacks send the same action with true, so receivers tell them apart by
     * that extra.
     */
    override fun onPassengerLoginFailed(state: Int, address: String?) {
        with(Intent("com.selvolio.driver.fleet_passenger_login")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to false,
                "com.selvolio.driver.fleet_ble_status" to state
            ))
            sendBroadcast(this)
        }
    }

    override fun onDriverLoginFailed(state: Int, address: String?) {
        with(Intent("com.selvolio.driver.fleet_driver_login")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to false,
                "com.selvolio.driver.fleet_ble_status" to state
            ))
            sendBroadcast(this)
        }
    }

    override fun onUserLogoutFailed(state: Int, address: String?) {
        with(Intent("com.selvolio.driver.fleet_user_logout")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to false,
                "com.selvolio.driver.fleet_ble_status" to state
            ))
            sendBroadcast(this)
        }
    }

    /**
     * Backing value for loginCount; only setLoginCount writes it, and it also reacts to the
     * change.
     */
    private var loginCountValue = 0
    /** The screens bound to the service; a screen counts itself down here when it unbinds. */
    var loginCount: Int
        get() = loginCountValue
        set(value) = setLoginCount(value)
    /**
     * Selects the scan mode when a stale scan is restarted and feeds the idle flag in
     * clearLoginAndNotify. It stays true until a screen counts itself in.
     */
    private var isAppInBackground = true

    /**
     * The setter runs on every assignment, but setLoginCount assigns only on a change. Going true
     * stops heartbeats and reconnects known units; going false also ends the driver session and
     * returns to scanning. Both Bluetooth steps need permissions, so without them only the flags
     * change.
     */
    private var isLoggedIn = false
        set(value) {
            field = value
            if (value) {
                if (hasRequiredPermissions()) {
                    bluetoothManager.stopHeartbeatCommunication()
                    bluetoothManager.reconnectDevices()
                }
            } else {
                driverSessionActive = false
                if (hasRequiredPermissions()) {
                    bluetoothManager.stopHeartbeatCommunication()
                    bluetoothManager.scanForDevices()
                }
            }
        }

    fun setAppInBackground(isAppInBackground: Boolean) {
        this.isAppInBackground = isAppInBackground
        if (Timber.treeCount() > 0) {
            Timber.d("isAppInBackground $isAppInBackground")
        }
    }

    /**
     * Broadcasts success, removes the unit from the stored journey on IO, and drops the trip
     * notification if one is shown.
     */
    override fun onUserLoggedOut(address: String?) {
        with(Intent("com.selvolio.driver.fleet_user_logout")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to true
            ))
            sendBroadcast(this)
        }
        launch(Dispatchers.IO) { saveJourneyUnit(null) }
        resetLoginIfNeeded()
    }

    /** The unit of the ongoing trip, as the unit checks match it (null once logged out). */
    private fun saveJourneyUnit(address: String?) {
        // Does nothing when there is no current journey; every caller runs it on an IO coroutine.
        userSessionStorage.currentJourney()?.let {
            it.unitId = address
            userSessionStorage.save(it)
        }
    }

    private var timerRunning: Boolean = false
    private var timer: Timer? = null

    private var lastTickTime: Long = 0
    private val loggedInState = MutableLiveData<Boolean>()
    /**
     * Runs once a minute on the main thread. If no scan result arrived for more than 35 s,
     * scanning is restarted, balanced while in background and low latency otherwise. For example,
     * a lastScanTime 40,000 ms ago gives 40.0 s and a restart.
     */
    private val timeTickReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (Intent.ACTION_TIME_TICK == intent?.action) {
                    val timeFromLastUpdate =
                        (System.currentTimeMillis() - bluetoothManager.lastScanTime) / 1000.0

                    if (Timber.treeCount() > 0) {
                        Timber.d("BLE last update time = $timeFromLastUpdate s")
                    }
                    if (timeFromLastUpdate > 35.0) {
                        bluetoothManager.run {
                            stopScanning()
                            startScanning(if (isAppInBackground) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_LATENCY)
                        }
                    }

                    // The counter rises by one per tick from 0 to 12. The tick that finds 12
                    // resets it to 0 and sends a heartbeat instead, so heartbeats go out every 13
                    // ticks, about every 13 minutes. The very first tick at 0 only increments.
                    if (heartbeatCounter % 12 == 0 && heartbeatCounter != 0) {
                        heartbeatCounter = 0
                        if (Timber.treeCount() > 0) {
                            Timber.i("BLE service is running (heartbeat)")
                        }
                        bluetoothManager.launch(Dispatchers.Main, block = HeartbeatJob(bluetoothManager, null))
                    } else {
                        heartbeatCounter++
                    }
                }
            }
        }
    private var heartbeatCounter: Int = 0

    /**
     * Acts only when a login state is recorded, so repeated calls do not keep cancelling and
     * reposting notifications.
     */
    fun resetLoginIfNeeded() {
        if (lastLoginState != null) {
            clearLoginAndNotify()
        }
    }

    /**
     * cancelAll also removes the foreground notification's content, so the idle notification is
     * posted again under id 1 straight after. The reset job is told the service is idle when the
     * app is in background or no screen is counted.
     */
    fun clearLoginAndNotify() {
        lastLoginState = null
        NotificationManagerCompat.from(this).cancelAll()

        val notification = IdleNotificationManager.buildIdleNotification(this)
        NotificationManagerCompat.from(this).notify(1, notification)

        val isIdle = isAppInBackground || loginCount == 0
        launch(Dispatchers.IO, block = LoginResetJob(isIdle, this, null))
    }

    /**
     * Gives a bound component a direct reference to this service, which works only within the same
     * process.
     */
    inner class LocalBinder : Binder() {
        val service: BluetoothLeService = this@BluetoothLeService
    }

    /**
     * Android 12 and later need the runtime Bluetooth permissions for BLE; earlier versions need
     * location permission to scan.
     */
    fun hasRequiredPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityHelpers.hasBluetoothPermissions(this)
        } else {
            ActivityHelpers.hasPermission(this, ActivityHelpers.locationPermission())
        }
    }

    /**
     * Forwards the connection state and status as a broadcast with no other effect.
     */
    override fun onBleConnStateChanged(state: Int, status: Int) {
        with(Intent("com.selvolio.driver.fleet_ble_conn_state_changed")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_ble_state" to state,
                "com.selvolio.driver.fleet_ble_status" to status
            ))
            sendBroadcast(this)
        }
    }

    // The adapter's state (BluetoothAdapter.STATE_*), as the main screen reads it.
    override fun onBleStateChanged(state: Int) {
        with(Intent("com.selvolio.driver.fleet_ble_state_changed")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_ble_state" to state
            ))
            sendBroadcast(this)
        }
        // When the adapter turns off, any shown login state is cleared together with its
        // notifications.
        if (state == BluetoothAdapter.STATE_OFF) {
            resetLoginIfNeeded()
        }
    }

    /**
     * The raw response is broadcast first. The unit is then looked up on IO, and on Main its label
     * is updated if the response is a valid label. The notification is then refreshed or cleared
     * depending on whether the session user is logged in on that unit. An unknown address does
     * nothing beyond the broadcast, and a missing session clears the login.
     */
    override fun onUnitResponse(address: String?, unitResponse: String) {
        with(Intent("com.selvolio.driver.fleet_unit_response")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_extra_response" to unitResponse
            ))
            sendBroadcast(this)
        }
        launch(Dispatchers.IO) {
            bleDevicesStorage.getByAddress(address)?.let { device ->
                launch(Dispatchers.Main) {
                    if (BleUnit.isValidLabel(unitResponse)) {
                        device.label = unitResponse
                    }
                    userSessionStorage.getSession()?.userId?.toString()?.let { userId ->
                        if (device.isLoggedIn(userId)) {
                            showTripNotification(this@BluetoothLeService, userId, device)
                        } else {
                            resetLoginIfNeeded()
                        }
                    } ?: resetLoginIfNeeded()
                }
            }
        }
    }

    /**
     * The journey is tagged with the unit address first. Unlike onUnitResponse, a missing unit or
     * session here leaves the notifications untouched.
     */
    override fun onDriverLoggedIn(address: String?) {
        with(Intent("com.selvolio.driver.fleet_driver_login")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to true,
                "com.selvolio.driver.fleet_device_address" to address
            ))
            sendBroadcast(this)
        }
        launch(Dispatchers.IO) {
            saveJourneyUnit(address)
            bleDevicesStorage.getByAddress(address)?.let { device ->
                userSessionStorage.getSession()?.userId?.toString()?.let { userId ->
                    launch(Dispatchers.Main) {
                        showTripNotification(this@BluetoothLeService, userId, device)
                    }
                }
            }
        }
    }

    /**
     * Same flow as onDriverLoggedIn; the role shown comes from the unit's login state, not from
     * which callback ran.
     */
    override fun onPassengerLoggedIn(address: String?) {
        with(Intent("com.selvolio.driver.fleet_passenger_login")) {
            ActivityHelpers.putExtras(this, arrayOf<Pair<String, Any?>>(
                "com.selvolio.driver.fleet_user_login_success" to true,
                "com.selvolio.driver.fleet_device_address" to address
            ))
            sendBroadcast(this)
        }
        launch(Dispatchers.IO) {
            saveJourneyUnit(address)
            bleDevicesStorage.getByAddress(address)?.let { device ->
                userSessionStorage.getSession()?.userId?.toString()?.let { userId ->
                    launch(Dispatchers.Main) {
                        showTripNotification(this@BluetoothLeService, userId, device)
                    }
                }
            }
        }
    }

    /**
     * Set to false whenever isLoggedIn becomes false.
     */
    private var driverSessionActive = false

    /**
     * The last argument is true when no screen is counted in loginCount.
     */
    fun loginDriver(deviceAddress: String, tripType: CommandBuilder.TripType, force: Boolean, purposeId: Int?, note: String?) {
        if (Timber.treeCount() > 0) {
            Timber.d("LoginDriver $deviceAddress, $tripType, $force, $purposeId, $note")
        }
        bluetoothManager.loginDriver(deviceAddress, tripType, force, purposeId, note, loginCount <= 0)
    }

    /**
     * Can be called again: it first removes its observers and cancels the old timer, so only one
     * timer and one set of observers exist. The new timer runs at once and then every 2000 ms on a
     * non-daemon thread. Each run launches JourneyTimerJob on IO.
     */
    fun startJourneyTracking() {
        timerRunning = true
        loggedInState.removeObservers(this)
        journeyStateChangedBus.removeObservers(this)
        try {
            timer?.cancel()
            timer = null
        } catch (e: Throwable) {
            Timber.e(e)
        }
        timer = Timer(false).apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    scheduledExecutionTime()
                    this@BluetoothLeService.launch(Dispatchers.IO, block = JourneyTimerJob(this@BluetoothLeService, null))
                }
            }, 0L, 2000L)
        }
        // Both subscriptions use this service as lifecycle owner and are removed again by the next
        // call or by onDestroy.
        journeyStateChangedBus.observe(this, BleServiceObserver(this, 0))
        // Debounced so that quick login state flips are not observed
        ActivityHelpers.debounce(loggedInState, 5000L)
            .observe(this, BleServiceObserver(this, 1))
    }

    /**
     * JvmName keeps this method from clashing with the JVM setter generated for loginCount, which
     * delegates here. Example: going from 0 to 1 marks the app as in foreground, posts false to
     * loggedInState and sets isLoggedIn to true. Going from 1 to 0 posts true and sets isLoggedIn
     * to false, while isAppInBackground keeps its value.
     */
    @JvmName("updateLoginCount")
    fun setLoginCount(count: Int) {
        loginCountValue = count
        val hasLoggedIn: Boolean = (loginCount > 0)
        if (hasLoggedIn) {
            setAppInBackground(!hasLoggedIn)
        }
        loggedInState.postValue(!hasLoggedIn)
        if (isLoggedIn != hasLoggedIn) {
            isLoggedIn = hasLoggedIn
        }
    }

    /**
     * Reconnects only when permissions are granted, like the other Bluetooth paths in this
     * service.
     */
    fun reconnectDevices() {
        if (hasRequiredPermissions()) {
            bluetoothManager.reconnectDevices()
        }
    }

    /**
     * Makes sure the service is started, then counts one more screen. When not yet foreground, it
     * only clears the turned-off flag and leaves tracking to the start command. When foreground
     * and permitted, it starts the journey timer if it is not running.
     */
    fun onServiceStarted() {
        ensureServiceRunning(application)
        if (!isForeground) {
            mainSettingsStorage.setServiceTurnedOff(false)
        } else if (hasRequiredPermissions()) {
            if (!timerRunning) {
                startJourneyTracking()
            }
        }

        setLoginCount(loginCount + 1)
    }

    /**
     * Stores a log entry with the time, hour and day keys and this instance's toString, so entries
     * from different instances can be told apart. The optional callback runs on Main only after
     * the entry is stored.
     */
    fun logServiceEvent(event: String?, onLogged: (() -> Unit)?) {
        launch(Dispatchers.IO) {
            val time = ActivityHelpers.now(TimeConstants.zone)
            val hourKey = time.format("DD-MM-YYYY hh:00")
            val dayKey = time.format("DD-MM-YYYY")
            bleServiceLogStorage.add(
                BleServiceLogEntry(time, hourKey, dayKey, this@BluetoothLeService.toString(), event)
            )
            if (onLogged != null) {
                launch(Dispatchers.Main) {
                    onLogged()
                }
            }
        }
    }

    /**
     * The foreground state is dropped and the service stopped only after the stop event is logged;
     * until then the service keeps running.
     */
    fun stopSelfService() {
        logServiceEvent("stopSelf") {
            stopForeground(true)
            isForeground = false
            stopSelf()
        }
    }
}
