/*
 * Drives BluetoothCryptoManager under Robolectric against a StandInVehicleUnit that advertises
 * itself, with a Room database behind BleUnitsStorage and VehiclesStorage. Each test builds a
 * manager whose session carries a chosen group key, starts a scan and then asks for a login or a
 * logout. The results arrive on other threads, so every check polls through waitFor. Two places
 * are read: the unit's row in BleUnitsStorage and the strings the listener appends to events. The
 * database is opened when the test class is constructed and closed after each test.
 */
package cz.drariren.wddriver.managers.bluetooth

import android.app.Application
import android.bluetooth.BluetoothGattCharacteristic
import app.ble.dao.BleUnitsStorage
import app.common.CommandBuilder
import app.login.DevicesManager
import app.vehicle.VehiclesStorage
import ble.BleServiceListener
import buses.BleTestStatsBus
import buses.JourneyStateChangedBus
import buses.RestartBleServiceBus
import core.AppModule
import cz.drariren.wddriver.preferences.user_session.`UserSessionPrefProd$$Impl`
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.SessionStore
import vehicleunit.StandInVehicleUnit
import testing.COM_KEY
import testing.GROUP_KEY
import testing.bluetoothDriver

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BluetoothCryptoManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val database = AppModule().provideDatabase(app).apply {
        // Opened here: Room deadlocks when the test closes the database while an IO thread first opens it.
        openHelper.writableDatabase
    }
    private val units = BleUnitsStorage(database)
    /**
     * Holds the listener's callbacks in the order they arrive, such as "driver <address>" or
     * "logoutFailed <state>". Tests look for an entry anywhere in the list, and a timeout prints
     * the whole list.
     */
    private val events = ArrayList<String>()

    @After
    fun close() = database.close()

    /**
     * The session comes from bluetoothDriver with the given group key, so passing a key other than
     * the unit's makes the login fail. The manager is handed back already initialized with the
     * listener.
     */
    private fun manager(groupKey: String): BluetoothCryptoManager {
        val sessionStore = bluetoothDriver(SessionStore(`UserSessionPrefProd$$Impl`(app)), groupKey)
        val listener = object : BleServiceListener {
            override fun onUserLogoutFailed(state: Int, address: String?) { events.add("logoutFailed $state") }
            override fun onUserLoggedOut(address: String?) { events.add("loggedOut") }
            override fun onBleConnStateChanged(state: Int, status: Int) {}
            override fun onBleStateChanged(state: Int) {}
            override fun onUnitResponse(address: String?, unitResponse: String) {}
            override fun onDriverLoggedIn(address: String?) { events.add("driver $address") }
            override fun onPassengerLoggedIn(address: String?) { events.add("passenger $address") }
            override fun onDriverLoginFailed(state: Int, address: String?) { events.add("driverFailed $address") }
            override fun onPassengerLoginFailed(state: Int, address: String?) { events.add("passengerFailed") }
        }
        return BluetoothCryptoManager(app, DevicesManager(units, JourneyStateChangedBus()), sessionStore, VehiclesStorage(database), RestartBleServiceBus(), BleTestStatsBus())
            .apply { initialize(listener) }
    }

    private fun waitFor(condition: () -> Boolean) = testing.waitFor(failure = { "timed out; events $events" }, check = condition)

    @Test
    fun findsTheUnitLogsADriverInAndOut() {
        val unit = StandInVehicleUnit("AA:BB:CC:00:00:01", "WD-AB12345", COM_KEY, GROUP_KEY)
        unit.advertise(app)
        val manager = manager(GROUP_KEY)
        // The unit counts as found once its row shows up in storage, carrying the advertised bytes
        // 1, 1, 0.
        manager.startScanning(2)
        waitFor { runBlocking { units.getByAddress(unit.address) } != null }
        assertArrayEquals(byteArrayOf(1, 1, 0), runBlocking { units.getByAddress(unit.address) }!!.advData)

        manager.loginDriver(unit.address, CommandBuilder.TripType.PRIVATE, true, 3, "Ok", true)
        // Waiting for the action queue to drain as well keeps the unit's command list complete
        // before it is compared.
        waitFor { "driver ${unit.address}" in events && manager.actionQueue.isEmpty() }
        assertEquals("42", unit.loggedInUser)
        // The idp and text arguments of loginDriver, 3 and "Ok", come back inside the login
        // command, and the manager follows it with "adv".
        assertEquals(listOf("bdrvlogFP 42 idp=3 text=\"Ok\"", "adv"), unit.commands)
        // The stored advertisement bytes become 1, 2, 3 some time after the login, so they are
        // polled rather than read once.
        waitFor { runBlocking { units.getByAddress(unit.address) }!!.advData!!.contentEquals(byteArrayOf(1, 2, 3)) }
        // The answers are no label: the unit keeps the name it advertises.
        assertEquals("WD-AB12345", runBlocking { units.getByAddress(unit.address) }!!.name)

        // A logout is queued first, and the connection is made after it.
        manager.addAction(BluetoothCryptoManager.Action.LOGOUT, true)
        manager.connectToAddress(unit.address)
        // A truncated answer is dropped: the manager does not stay busy, and the logout goes on.
        manager.GattCallback().onCharacteristicChanged(manager.gatt!!, BluetoothGattCharacteristic(StandInVehicleUnit.NOTIFY, 0, 0), byteArrayOf(17, 0, 0))
        waitFor { "loggedOut" in events }
        assertNull(unit.loggedInUser)

        // The unit answers a second logout with ret:2, and the failure carries that code.
        manager.addAction(BluetoothCryptoManager.Action.LOGOUT, true)
        manager.connectToAddress(unit.address)
        // The listener's failure state and the stored lastResponse are written separately, so both
        // are polled.
        waitFor { "logoutFailed 2" in events && runBlocking { units.getByAddress(unit.address) }!!.lastResponse!!.contains("ret:2") }
    }

    @Test
    fun aWrongKeyFailsTheLogin() {
        val unit = StandInVehicleUnit("AA:BB:CC:00:00:02", "WD-CD67890", COM_KEY, GROUP_KEY)
        unit.advertise(app)
        // This group key differs from GROUP_KEY.
        val manager = manager("ffffffffffffffffffffffffffffffff")
        manager.startScanning(2)
        manager.loginDriver(unit.address, CommandBuilder.TripType.BUSINESS, true, null, null, true)
        waitFor { "driverFailed ${unit.address}" in events }
        // With the wrong key nothing reaches the unit: there is no command and no logged-in user,
        // and the listener gets driverFailed with the address.
        assertTrue(unit.commands.isEmpty())
        assertNull(unit.loggedInUser)
    }
}
