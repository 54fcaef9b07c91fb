/*
 * Scan results that carry COMPANY_ID manufacturer data are cached by address and stored as units
 * through devicesManager on the IO dispatcher. Callers queue Actions and call connectToAddress.
 * GattCallback then discovers services and enables notifications on NOTIFY_UUID; once that
 * descriptor write completes, it sends the CryptoSession auth request. Notifications go to
 * IncomingDataParser together with this manager. RunAction and sendCommand pass encrypted commands
 * through operationQueue and then outgoing, with at most one GATT write in flight. GattCallback
 * moves each event onto Dispatchers.Main with launch, so the events are handled one at a time.
 */
package cz.drariren.wddriver.managers.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Observer
import app.ble.BleUnit
import app.ble.BleUnitState
import app.common.CommandBuilder
import app.common.TimeConstants
import app.login.DevicesManager
import app.login.setDeviceLoading
import app.vehicle.VehiclesStorage
import ble.BleServiceListener
import ble.BleTestStats
import bluetooth.BluetoothStateObserver
import bluetooth.CryptoSession
import bluetooth.GattConnector
import bluetooth.IncomingDataParser
import buses.BleTestStatsBus
import buses.RestartBleServiceBus
import entities.VehicleEntity
import hirondelle.date4j.DateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import session.SessionStore
import timber.log.Timber
import java.util.LinkedList
import java.util.Queue
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Scans for the vehicle units, stores what they advertise, and runs the queued actions (driver or
 * passenger login, logout, unit state) over one encrypted GATT connection at a time.
 */
class BluetoothCryptoManager(
    private val context: Context,
    val devicesManager: DevicesManager,
    private val sessionStore: SessionStore,
    private val vehiclesStorage: VehiclesStorage,
    private val restartBleServiceBus: RestartBleServiceBus,
    val testStatsBus: BleTestStatsBus,
) : CoroutineScope {

    companion object {
        /**
         * Discovery looks up this service for both the write and the notify characteristic; when
         * it is missing, the connection is dropped.
         */
        val SERVICE_UUID: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        /** The phone writes packets here. */
        val WRITE_UUID: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        /** The unit notifies packets here. */
        val NOTIFY_UUID: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        /**
         * The standard descriptor that, once written with ENABLE_NOTIFICATION_VALUE, makes the
         * unit's notifications arrive in onCharacteristicChanged.
         */
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * RunAction maps each action to one command text. FailActions tells the listener of a failure
     * only for the two logins and the logout.
     */
    enum class Action { LOGIN_DRIVER, LOGIN_PASSENGER, LOGOUT, LOG_UNIT_STATE, TEST_COMMAND }

    /**
     * Main serializes the launched callback handlers, and the SupervisorJob keeps one failing
     * child from cancelling the scope's other coroutines.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    private val gattConnector = GattConnector()
    /**
     * ConnectToAddress prefers the device object a scan gave over one the adapter builds from the
     * address.
     */
    private val scannedDevices = HashMap<String, BluetoothDevice>()
    private val outgoing = LinkedList<ByteArray>()
    private var writing = false
    /**
     * Built by loginDriver and used by runAction for LOGIN_DRIVER; while it is null, a plain
     * driver login with the user ID is sent.
     */
    private var loginCommand: String? = null
    private var testCommand = ""
    private val keysObserver = Observer<Unit?> { BluetoothStateObserver(this, 2).onChanged(Unit) }

    var callback: BleServiceListener? = null
    var isInitialized = false
    /**
     * Holds -1 while not scanning, else the ScanSettings mode last started.
     */
    var scanMode = -1
    var lastScanTime = 0L
    /** False while a screen holds the connection (the debug console): it is not dropped when idle. */
    var connectAllowed = true
    var actionsLocked = false
    /**
     * Holds the lastTask of the latest addAction, so a later action overrides an earlier one's
     * choice about disconnecting.
     */
    var disconnectWhenIdle = true
        get() = field && connectAllowed
    /**
     * The head is the action being served; failActions reports the head and drops the rest.
     */
    val actionQueue: Queue<Action> = LinkedList()
    /**
     * AddOperation starts an operation only when it becomes the head, so later ones wait in order
     * behind it.
     */
    val operationQueue: Queue<() -> Unit> = LinkedList()
    var deviceAddress: String? = null
    var connectionState = BluetoothProfile.STATE_DISCONNECTED
    var gatt: BluetoothGatt? = null
    /**
     * Refresh replaces the session with the keys stored at that moment; resetConnectionState only
     * resets its nonces, counters and buffers.
     */
    var session = newSession()
    var isAuthenticated = false
    /**
     * True while a notification is parsed; during that time, flush only records pendingFlush.
     */
    var isBusy = false
    var pendingFlush = false
    var isTestRunning = false
    var testStats: BleTestStats? = null

    private val adapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    private val adapterStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            callback?.onBleStateChanged(intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) ?: BluetoothAdapter.ERROR)
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Updated for every result, before the filter below, so it shows the scan is alive
            // even when nothing matches.
            lastScanTime = System.currentTimeMillis()
            val advertisement = result.scanRecord?.getManufacturerSpecificData(BleUnitState.COMPANY_ID) ?: return
            val device = result.device
            scannedDevices[device.address] = device
            val serialNumber = result.scanRecord?.deviceName
            launch(Dispatchers.IO) {
                // The advertised name is used as the serial number. With no matching vehicle,
                // registration and manufacturer stay null and an empty VehicleEntity is saved.
                val vehicle = vehiclesStorage.getAll().firstOrNull { it.serialNo != null && it.serialNo == serialNumber }
                val now = DateTime.now(TimeConstants.UTC)
                // A new unit is named by the name it advertises until it answers (the service
                // looks only at named units).
                val unit = BleUnit(
                    device.address, device, result.rssi, advertisement, vehicle?.registration, vehicle?.manufacturerName,
                    null, null, serialNumber, serialNumber, now, now, false, null, 0
                )
                devicesManager.saveOrUpdateDevice(unit, vehicle ?: VehicleEntity())
            }
        }
    }

    fun initialize(listener: BleServiceListener) {
        // The listener is replaced on every call, while the receiver and the keys observer are
        // registered only once until release.
        callback = listener
        if (!isInitialized) {
            // Keys stored while no service observed the keys bus are taken here.
            refresh()
            context.registerReceiver(adapterStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
            restartBleServiceBus.observeForever(keysObserver)
            isInitialized = true
        }
    }

    fun release() {
        if (isInitialized) {
            context.unregisterReceiver(adapterStateReceiver)
            restartBleServiceBus.removeObserver(keysObserver)
            isInitialized = false
        }
        // This runs even when not initialized. The queues are cleared before disconnecting, so the
        // later disconnect event reports no failure.
        resetConnectionState()
        callback = null
    }

    /**
     * Modes are ScanSettings scan modes (1 balanced, 2 low latency).
     */
    fun startScanning(mode: Int) {
        // Without an adapter, or with the adapter off, nothing starts and scanMode keeps its old
        // value.
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return
        scanMode = mode
        lastScanTime = System.currentTimeMillis()
        // Empty data under COMPANY_ID, so any payload with that manufacturer ID passes the filter.
        val filters = listOf(ScanFilter.Builder().setManufacturerData(BleUnitState.COMPANY_ID, byteArrayOf()).build())
        scanner.startScan(filters, ScanSettings.Builder().setScanMode(mode).build(), scanCallback)
    }

    fun stopScanning() {
        adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(scanCallback)
        scanMode = -1
    }

    /**
     * Low latency stays when it is the current mode; anything else becomes balanced. For example,
     * scanMode 2 stays 2, while -1 or 1 becomes 1.
     */
    fun updateScanMode() = startScanning(if (scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY) scanMode else ScanSettings.SCAN_MODE_BALANCED)

    fun restartScan() {
        // The mode is read before stopScanning sets scanMode to -1; with no scan running, it falls
        // back to balanced.
        val mode = if (scanMode < 0) ScanSettings.SCAN_MODE_BALANCED else scanMode
        stopScanning()
        startScanning(mode)
    }

    /** Scanning while no screen is bound. */
    fun scanForDevices() {
        stopScanning()
        startScanning(ScanSettings.SCAN_MODE_BALANCED)
    }

    /** A screen is bound: scan fast and go on with the actions that wait. */
    fun reconnectDevices() {
        stopScanning()
        startScanning(ScanSettings.SCAN_MODE_LOW_LATENCY)
        if (!actionQueue.isEmpty() && connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            retryConnection()
        }
    }

    fun stopHeartbeatCommunication() {
        // The queue is cleared only when it holds nothing but state requests (an empty queue
        // passes too) and no notification is being parsed. A queued login keeps every action.
        if (actionQueue.all { it == Action.LOG_UNIT_STATE } && !isBusy) {
            actionQueue.clear()
        }
    }

    /** Asks the last unit for its state. */
    fun heartbeat() {
        // Does nothing until connectToAddress has chosen a unit. The request is queued as the last
        // task.
        val address = deviceAddress ?: return
        if (actionQueue.isEmpty() && !actionsLocked) {
            addAction(Action.LOG_UNIT_STATE, true)
            connectToAddress(address)
        }
    }

    fun loginDriver(address: String, tripType: CommandBuilder.TripType, force: Boolean, purposeId: Int?, note: String?, lastTask: Boolean) {
        // Without a session user, nothing is queued and the unit is not marked as loading.
        val userId = sessionStore.getSession()?.userId ?: return
        loginCommand = CommandBuilder.buildCommand(userId.toString(), tripType, force, purposeId, note)
        updateDeviceStatus(address, true)
        // The state request follows the login in the queue, so the unit's state is asked for after
        // the login.
        addAction(Action.LOGIN_DRIVER, lastTask)
        addAction(Action.LOG_UNIT_STATE, lastTask)
        connectToAddress(address)
    }

    /** Sends a command as it is written (debug and BLE test screens) on the open connection. */
    fun sendCommand(command: String) {
        // It bypasses actionQueue and is refused until the session is authenticated.
        if (!isAuthenticated) {
            Timber.d("Not connected, command $command not sent")
            return
        }
        countSent()
        addOperation { writePacket(session.encryptCommand(command)) }
    }

    /**
     * The action is done when the whole response comes back; lastTask disconnects after the last
     * action.
     */
    fun addAction(action: Action, lastTask: Boolean) {
        actionQueue.add(action)
        disconnectWhenIdle = lastTask
    }

    fun runAction(action: Action) {
        // An action peeked before the connection was reset (the BLE test stopped) has no session left.
        if (!isAuthenticated) return
        val userId = sessionStore.getSession()?.userId?.toString().orEmpty()
        val command = when (action) {
            Action.LOGIN_DRIVER -> loginCommand ?: "bdrvlog $userId"
            Action.LOGIN_PASSENGER -> "bpsglog $userId"
            Action.LOGOUT -> "bdrvlogout $userId"
            Action.LOG_UNIT_STATE -> "adv"
            Action.TEST_COMMAND -> testCommand
        }
        countSent()
        addOperation { writePacket(session.encryptCommand(command)) }
    }

    /**
     * The BLE test: sends the command count times, one after the other, over one connection; the
     * sent, answered and failed counts go to testStatsBus.
     */
    fun startTest(address: String, command: String, count: Int) {
        testCommand = command
        // A fresh statistics object, posted at once so observers start from zero counts.
        testStats = BleTestStats(count, DateTime.now(TimeConstants.UTC)).also { testStatsBus.update(it) }
        isTestRunning = true
        // This is read before queuing. With count 3 and an empty queue, three TEST_COMMAND actions
        // are added, and the first runs here only if the connection is authenticated. While
        // connecting, the actions are only queued.
        val idle = actionQueue.isEmpty()
        repeat(count) { addAction(Action.TEST_COMMAND, true) }
        if (isAuthenticated && connectionState == BluetoothProfile.STATE_CONNECTED) {
            if (idle) runAction(Action.TEST_COMMAND)
        } else if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
            connectToAddress(address)
        }
    }

    /** Ends the BLE test: the commands still waiting are dropped with the connection. */
    fun stopTest() {
        // Cleared first so that counting stops; the reset then clears the queue without reporting
        // failures.
        isTestRunning = false
        resetConnectionState()
    }

    fun updateDeviceStatus(address: String, loading: Boolean) {
        launch(Dispatchers.IO) { devicesManager.setDeviceLoading(address, loading) }
    }

    fun connectToAddress(address: String) {
        // The scanned device is used if it is known, else one from the adapter; with neither, the
        // call returns and nothing changes.
        val device = scannedDevices[address] ?: adapter?.getRemoteDevice(address) ?: return
        deviceAddress = address
        isAuthenticated = false
        // Operations and packets of an earlier connection are dropped, but actionQueue is kept for
        // the new connection.
        operationQueue.clear()
        outgoing.clear()
        writing = false
        connectionState = BluetoothProfile.STATE_CONNECTING
        gatt = gattConnector.connect(device, GattCallback(), context)
    }

    fun retryConnection() {
        deviceAddress?.let { connectToAddress(it) }
    }

    fun resetConnectionState() {
        // Unlike failActions, this clears without calling the listener or clearing the unit's
        // loading mark.
        actionQueue.clear()
        operationQueue.clear()
        outgoing.clear()
        writing = false
        isBusy = false
        pendingFlush = false
        isAuthenticated = false
        session.reset()
        disconnect()
    }

    fun disconnect() {
        // This only asks the stack to disconnect; gatt stays set, and onConnectionStateChange
        // later reports the end.
        gatt?.disconnect()
    }

    /** Takes the keys stored anew (the keys-changed bus). */
    fun refresh() {
        session = newSession()
        isAuthenticated = false
    }

    fun writePacket(packet: ByteArray) {
        outgoing.add(packet)
        flush()
    }

    /** Writes the next packet unless one is in flight; while a notification is parsed it waits. */
    fun flush() {
        if (isBusy) {
            // The packet stays queued, and pendingFlush records that a write is owed once parsing
            // ends.
            pendingFlush = true
            return
        }
        val gatt = gatt ?: return
        // One write at a time: onCharacteristicWrite clears writing and calls flush again.
        if (writing || outgoing.isEmpty()) return
        val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(WRITE_UUID) ?: return
        writing = true
        gatt.writeCharacteristic(characteristic, outgoing.poll()!!, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
    }

    fun postDelayed(delayMillis: Long, block: () -> Unit) {
        launch {
            delay(delayMillis)
            block()
        }
    }

    /** Counts a sent command, during the BLE test only (as answers and failures are counted). */
    private fun countSent() {
        if (isTestRunning) testStats?.let { it.sentCount++; testStatsBus.update(it) }
    }

    private fun addOperation(operation: () -> Unit) {
        operationQueue.add(operation)
        // Size 1 means the queue was empty, so nothing else is running and this operation starts
        // now.
        if (operationQueue.size == 1) operation()
    }

    private fun newSession() = CryptoSession(sessionStore.deviceMComKey(), sessionStore.groupKey(), sessionStore.deviceMID())

    /**
     * Reports the action at the head as failed and drops the queue (the connection ended before it
     * was answered).
     */
    private fun failActions(status: Int) {
        val address = deviceAddress
        // Only the head is reported: a failed driver login with a state request behind it gives
        // one onDriverLoginFailed call.
        when (actionQueue.peek()) {
            Action.LOGIN_DRIVER -> callback?.onDriverLoginFailed(status, address)
            Action.LOGIN_PASSENGER -> callback?.onPassengerLoginFailed(status, address)
            Action.LOGOUT -> callback?.onUserLogoutFailed(status, address)
            else -> {}
        }
        // One failure is counted however many commands are dropped: five queued test commands lost
        // with the connection add one to failedCount.
        if (isTestRunning && !actionQueue.isEmpty()) {
            testStats?.let { it.failedCount++; testStatsBus.update(it) }
        }
        actionQueue.clear()
        operationQueue.clear()
        address?.let { updateDeviceStatus(it, false) }
    }

    inner class GattCallback : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            launch {
                connectionState = newState
                callback?.onBleConnStateChanged(newState, status)
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // The callback's gatt replaces the stored one, so flush writes through the
                    // connection that opened.
                    this@BluetoothCryptoManager.gatt = gatt
                    gatt.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A write in flight or a parse under way can no longer finish, so their flags
                    // are cleared along with the pending packets.
                    isAuthenticated = false
                    isBusy = false
                    writing = false
                    outgoing.clear()
                    if (!actionQueue.isEmpty()) failActions(status)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            launch {
                // Without the service the connection is dropped, and the disconnect event then
                // fails any waiting actions.
                val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(NOTIFY_UUID) ?: return@launch disconnect()
                gatt.setCharacteristicNotification(characteristic, true)
                // Without the descriptor no write completes, so onDescriptorWrite never fires and
                // no auth request is sent.
                characteristic.getDescriptor(CCCD_UUID)?.let {
                    gatt.writeDescriptor(it, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                }
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            launch {
                // Sent whatever the write status. AuthRequest resets the session and draws a new
                // local nonce.
                addOperation { writePacket(session.authRequest()) }
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            launch {
                writing = false
                flush()
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            launch {
                // Set before parsing, so writes asked for during the parse are held back by flush.
                isBusy = true
                try {
                    IncomingDataParser(this@BluetoothCryptoManager, value, this@BluetoothCryptoManager, Ref.ObjectRef(), Ref.ObjectRef()).parse()
                } catch (e: RuntimeException) {
                    // Runtime exceptions, among them SecurityException and IllegalStateException,
                    // are logged, the packet is dropped, and the connection stays open.
                    Timber.e(e, "Unreadable packet")
                }
            }
        }
    }
}
