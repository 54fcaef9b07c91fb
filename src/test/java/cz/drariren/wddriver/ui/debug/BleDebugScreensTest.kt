/*
 * Exercises the BLE debug screens in DebugOptionsActivity and BleTestActivity against a
 * BluetoothLeService started by hand. Before each test several things are set up: the driver's
 * session and keys are stored, location permission is granted and auto-login is switched off. The
 * service is then started and registered so that bindService from either activity gets its binder,
 * and the unit advertises until it is stored. Each activity's presenter binds asynchronously, so
 * the tests wait for presenter.bluetoothService before driving the screen. The service is
 * destroyed after each test.
 */
package cz.drariren.wddriver.ui.debug

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.test.BleTestActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import vehicleunit.StandInVehicleUnit
import testing.COM_KEY
import testing.GROUP_KEY
import testing.bluetoothDriver

@RunWith(RobolectricTestRunner::class)
class BleDebugScreensTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val unit = StandInVehicleUnit("AA:BB:CC:00:00:31", "WD-AB12345", COM_KEY, GROUP_KEY)
    private lateinit var service: ServiceController<BluetoothLeService>

    @Before
    fun unitInReach() {
        bluetoothDriver()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        service = Robolectric.buildService(BluetoothLeService::class.java, Intent("com.selvolio.driver.fleet_start_service")).create().startCommand(0, 1)
        // Robolectric then answers bindService for this component with the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), service.get().onBind(Intent()))
        unit.advertise(app)
        waitFor { runBlocking { App.component.bleUnitsStorage.get().getByAddress(unit.address) } != null }
    }

    @After
    fun stop() {
        service.destroy()
    }

    /**
     * On timeout, the commands the unit has received are printed.
     */
    private fun waitFor(condition: () -> Boolean) = testing.waitFor(failure = { "timed out; the unit got ${unit.commands}" }, check = condition)

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theConsoleConnectsToTheStoredUnitSendsACommandShowsTheAnswerAndDisconnects() {
        val activity = Robolectric.buildActivity(DebugOptionsActivity::class.java).setup().get()
        val screen = activity.window.decorView
        // The stored unit is picked up on its own and named with its address in brackets. Until a
        // connection is made, Send stays disabled.
        waitFor { screen.text(R.id.selected_unit_title).endsWith("(${unit.address})") }
        assertFalse(screen.findViewById<MaterialButton>(R.id.send)!!.isEnabled)

        waitFor { activity.presenter.bluetoothService != null }
        shadowOf(activity).clickMenuItem(R.id.device_connect_toggle)
        // Send becomes enabled and the manager authenticated. The log then holds the connection
        // change with newState=2, the Android connected state.
        waitFor { screen.findViewById<MaterialButton>(R.id.send)!!.isEnabled && activity.presenter.bluetoothService!!.bluetoothManager.isAuthenticated }
        assertTrue(screen.text(R.id.responses).contains("BLE CONNECTION CHANGED, newState=2"))

        // Held by the console, the connection stays open while idle.
        screen.findViewById<EditText>(R.id.text_input)!!.setText("ver")
        screen.findViewById<MaterialButton>(R.id.send)!!.performClick()
        // The answer to ver is echoed with CRLF line ends and a ret:-1 line.
        waitFor { screen.text(R.id.responses).contains("ver\r\nret:-1\r\n") }
        // Only the typed command reached the unit.
        assertEquals(listOf("ver"), unit.commands)

        shadowOf(activity).clickMenuItem(R.id.device_connect_toggle)
        // newState=0 is the disconnected state, after which Send is disabled again.
        waitFor { screen.text(R.id.responses).contains("BLE CONNECTION CHANGED, newState=0") }
        assertFalse(screen.findViewById<MaterialButton>(R.id.send)!!.isEnabled)
    }

    @Test
    fun aRefusedLocationPermissionIsNotAskedForAgainAtOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(DebugOptionsActivity::class.java).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        // Answering the request with a denial must not trigger a new request, so the last
        // requested permission is still the same object.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
    }

    private fun bleTest(): BleTestActivity {
        // The device_id extra selects the unit under test.
        val intent = Intent(app, BleTestActivity::class.java).putExtra("device_id", unit.address)
        return Robolectric.buildActivity(BleTestActivity::class.java, intent).setup().get().also { activity ->
            waitFor { activity.presenter.bluetoothService != null }
        }
    }

    @Test
    fun theBleTestSendsTheCommandFiveTimesAndCountsTheAnswers() {
        val activity = bleTest()
        val screen = activity.window.decorView
        // chip_5 sets five repeats before the run starts.
        screen.findViewById<Chip>(R.id.chip_5)!!.performClick()
        screen.findViewById<MaterialButton>(R.id.start_stop_toggle)!!.performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.commands_info)!!.visibility)

        waitFor { screen.text(R.id.commands_success) == "5" }
        // The repeats, sent and failed counters read 5, 5 and 0 once all five commands have
        // succeeded.
        assertEquals(listOf("5", "5", "0"), listOf(R.id.commands_repeat_info, R.id.commands_sent, R.id.commands_failed).map { screen.text(it) })
        // The run finishes inside a minute, so only the seconds vary.
        assertTrue(screen.text(R.id.test_running_time).matches(Regex("00h 00m \\d\\ds")))
        // The unit received five repeats of ver and nothing else.
        assertEquals(List(5) { "ver" }, unit.commands)
    }

    @Test
    fun stopEndsTheRun() {
        val activity = bleTest()
        val screen = activity.window.decorView
        screen.findViewById<Chip>(R.id.chip_100)!!.performClick()
        val toggle = screen.findViewById<MaterialButton>(R.id.start_stop_toggle)!!
        toggle.performClick()
        // Task by task, so that Stop comes in the middle of the run.
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one main-looper task at a time until two successes are counted, sleeping 5 ms
        // whenever the looper is idle so that background threads can answer. Once two are counted,
        // the rest of the 20000 rounds do nothing. Stop is then clicked while the run of 100 is
        // still going.
        repeat(20000) { if (screen.text(R.id.commands_success) != "2") if (looper.isIdle) Thread.sleep(5) else looper.runOneTask() }
        toggle.performClick()
        // Stopping brings the setup panel back.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.commands_setup)!!.visibility)

        waitFor { activity.presenter.bluetoothService!!.bluetoothManager.connectionState == 0 }
        // The unit may have received one command beyond the two counted, but no more, and nothing
        // is left queued.
        assertTrue(unit.commands.size in 2..3)
        assertTrue(activity.presenter.bluetoothService!!.bluetoothManager.actionQueue.isEmpty())
    }
}
