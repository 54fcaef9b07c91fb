/*
 * Runs the main screen with the real App and the test backend. BluetoothLeService is created after
 * the phone's device id and unit keys are stored, and scan, connect and fine-location permissions
 * are granted before binding. Tests log in by saving a session, open MainActivity, and read the
 * recycler's rows. The rows cover the empty state, vehicles after a pull-to-refresh, a stored BLE
 * unit nearby, and the vehicle the driver is logged in to at the backend. Taps are checked through
 * the next started intent and its extras, and the service and backend are torn down after each
 * test.
 */
package cz.drariren.wddriver.ui.main

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ble.BleUnit
import app.common.TimeConstants
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.debug.DebugOptionsActivity
import cz.drariren.wddriver.ui.driverbehaviour.DriverBehaviourActivity
import cz.drariren.wddriver.ui.driving.DrivingActivity
import cz.drariren.wddriver.ui.login.LoginActivity
import cz.drariren.wddriver.ui.settings.SettingsActivity
import entities.ActiveJourney
import hirondelle.date4j.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import session.UserSession
import stubs.backend.StandInBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import testing.forTheApp
import testing.COM_KEY
import testing.GROUP_KEY

/** The main screen with the real App, pointed at the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val backend = StandInBackend().forTheApp()
    private val app = RuntimeEnvironment.getApplication() as App

    // The BLE service the screen binds, with the phone's unit keys stored.
    private val service = Robolectric.buildService(BluetoothLeService::class.java).also {
        // The ids and keys are saved before the service is created, so they are in the store when
        // it starts.
        App.component.sessionStore.get().apply {
            saveDeviceMID("phone-1")
            saveDeviceMComKey(COM_KEY)
            saveGroupKey(GROUP_KEY)
        }
        it.create()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric then hands this binder to the screen's bindService for the service
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), it.get().onBind(Intent()))
    }

    @After
    fun close() {
        service.destroy()
        backend.shutdown()
    }

    /**
     * Saving this session is what the screen treats as logged in; without it, the screen opens
     * login.
     */
    private fun logIn() = App.component.sessionStore.get().save(UserSession().apply {
        userId = 1001
        ssoId = "D-1001"
        pin = "4711"
        token = "lt-5f1c2a9e"
    })

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Every wait in this class passes clock = true.
     */
    private fun waitFor(check: () -> Boolean) = testing.waitFor(clock = true, check = check)

    /**
     * Returns only the rows currently attached to the RecyclerView, in screen order.
     */
    private fun MainActivity.rows(): List<View> = findViewById<RecyclerView>(R.id.recycler).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Rows without a license_plate view, such as headers or the empty state, are dropped.
     */
    private fun MainActivity.plates() = rows().mapNotNull { it.findViewById<TextView>(R.id.license_plate)?.text?.toString() }

    /**
     * Skips started intents whose component has no class name and returns the next one that has
     * one, or null when none is left.
     */
    private fun MainActivity.nextActivity(): Intent? {
        var next = shadowOf(this).nextStartedActivity
        while (next != null && next.component?.className == null) next = shadowOf(this).nextStartedActivity
        return next
    }

    // What a pull does once the spinner is out: the layout calls its refresh listener.
    private fun MainActivity.pullToRefresh() = findViewById<SwipeRefreshLayout>(R.id.swiperefresh).let {
        it.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(it) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun withNoSessionOpensLogin() {
        val screen = open()
        assertEquals(LoginActivity::class.java.name, screen.nextActivity()!!.component!!.className)
    }

    @Test
    fun showsTheEmptyStateThenPullToRefreshDownloadsVehiclesWhoseCardOpensTheDrivingScreen() {
        logIn()
        val screen = open()
        // Before anything is downloaded, the list shows a row holding empty_root.
        waitFor { screen.rows().any { it.findViewById<View>(R.id.empty_root) != null } }

        screen.pullToRefresh()
        waitFor { screen.plates().isNotEmpty() }

        // The card_frame inside the row is the part that takes the click.
        screen.rows().first { it.findViewById<TextView>(R.id.license_plate)?.text == "1AB 2345" }.findViewById<View>(R.id.card_frame)!!.performClick()
        val driving = screen.nextActivity()!!
        assertEquals(DrivingActivity::class.java.name, driving.component!!.className)
        // A backend vehicle passes its id 12 as device_id and has_ble_sensor as false. Reading
        // with a default of true makes a missing extra fail the check.
        assertEquals("12", driving.getStringExtra("device_id"))
        assertTrue(driving.getBooleanExtra("is_driving", false))
        assertEquals(false, driving.getBooleanExtra("has_ble_sensor", true))
    }

    private fun storeNearbyUnit() {
        val now = DateTime.now(TimeConstants.zone)
        // The insert runs on the IO dispatcher and is awaited, so the unit is stored before the
        // screen opens; both time fields get the same now.
        runBlocking(Dispatchers.IO) {
            App.component.bleUnitsStorage.get().insert(BleUnit("AA:BB:CC:00:00:41", null, -60, ByteArray(0), "1AB 2345", "Octavia", null,
                "ready", "WD-AB12345", null, now, now, false, -60.0, 1))
        }
    }

    @Test
    fun listsAStoredBleUnitNearbyAndItsCardOpensTheDrivingScreen() {
        logIn()
        storeNearbyUnit()
        val screen = open()
        waitFor { "WD-AB12345" in screen.plates() }
        screen.rows().first { it.findViewById<TextView>(R.id.license_plate)?.text == "WD-AB12345" }.findViewById<View>(R.id.card_frame)!!.performClick()
        val driving = screen.nextActivity()!!
        assertEquals(DrivingActivity::class.java.name, driving.component!!.className)
        // A BLE unit passes its address as device_id, and has_ble_sensor must be true.
        assertEquals("AA:BB:CC:00:00:41", driving.getStringExtra("device_id"))
        assertTrue(driving.getBooleanExtra("has_ble_sensor", false))
    }

    @Test
    fun theVehicleTheDriverIsLoggedInToAtTheBackendIsSelectedAboveTheNearbyHeaderAndTheNearbyCardsAreDisabled() {
        logIn()
        App.component.sessionStore.get().save(ActiveJourney().apply { userId = 1001; token = "lt-5f1c2a9e" })
        // Logs the driver in to vehicle 12 at the backend first, and the call must report success.
        assertTrue(runBlocking { App.component.createObveZaManager().loginDriver("12", false) })
        storeNearbyUnit()
        val screen = open()
        screen.pullToRefresh()
        // The backend vehicle comes first, followed by the nearby unit.
        waitFor { screen.plates().take(2) == listOf("1AB 2345", "WD-AB12345") }

        // Warning rows are filtered out, so the indexes count the vehicle card, the nearby header
        // and the first nearby card.
        val rows = screen.rows().filter { it.findViewById<View>(R.id.warning_text) == null }
        // rows[1] is the header row, which is itself the TextView.
        assertEquals(app.getString(R.string.nearby_vehicles), (rows[1] as TextView).text.toString())
        assertTrue(rows[0].isEnabled)
        // While the driver is logged in to another vehicle, the nearby card is disabled.
        assertFalse(rows[2].isEnabled)
    }

    @Test
    fun theMenuAndTheButtonsOpenSettingsDebugOptionsAndDriverBehaviour() {
        logIn()
        val screen = open()
        screen.findViewById<View>(R.id.driverBehaviour).performClick()
        assertEquals(DriverBehaviourActivity::class.java.name, screen.nextActivity()!!.component!!.className)
        screen.findViewById<View>(R.id.settings).performClick()
        assertEquals(SettingsActivity::class.java.name, screen.nextActivity()!!.component!!.className)
        // Menu items are passed straight to onOptionsItemSelected as fake items.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertEquals(SettingsActivity::class.java.name, screen.nextActivity()!!.component!!.className)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.debug_options_menu))
        assertEquals(DebugOptionsActivity::class.java.name, screen.nextActivity()!!.component!!.className)
    }
}
