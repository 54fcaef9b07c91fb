/*
 * Exercises the driving screen against a simulated BLE vehicle unit and the test backend, with
 * BluetoothLeService created by Robolectric and registered for binding. The Before method stores a
 * driver journey and two journey purposes and turns auto-login off. It then starts and binds the
 * service, has the unit advertise until it is stored, opens the screen, and waits until the unit
 * reports driver 42 logged in with the business trip selected. Tests act through the screen's
 * views and then check the commands the unit recorded. The unit-less test shuts the backend down
 * first and opens a vehicle by id without a BLE sensor.
 */
package cz.drariren.wddriver.ui.driving

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.driverbehaviour.DriverBehaviourActivity
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity
import entities.ActiveJourney
import entities.PurposeEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StandInBackend
import vehicleunit.StandInVehicleUnit
import kotlin.concurrent.thread
import testing.forTheApp
import testing.COM_KEY
import testing.GROUP_KEY
import testing.bluetoothDriver

/** The driving screen opened for the stand-in unit, with the BLE service bound. */
@RunWith(RobolectricTestRunner::class)
class DrivingActivityTest {

    /**
     * This is the Robolectric application cast to App. It serves as the context for intents,
     * preferences and service binding.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StandInBackend().forTheApp()
    /**
     * These three are set in the Before method, and every test reads them only after it has run.
     */
    private lateinit var service: ServiceController<BluetoothLeService>
    private lateinit var unit: StandInVehicleUnit
    private lateinit var screen: ActivityController<DrivingActivity>
    /**
     * This is a getter, so it always returns the activity held by the current controller.
     */
    private val activity get() = screen.get()

    @Before
    fun openForTheUnitAsDriver() {
        bluetoothDriver().save(ActiveJourney().apply { userId = 42; fullName = "Jan Novak" })
        // Purposes 7 and 9 are the ones the purpose list later shows. The insert runs on another
        // thread, and join blocks until it has finished.
        thread { App.component.journeyPurposesStorage.get().addAll(listOf(PurposeEntity("Sklad", "Warehouse", 7, 0), PurposeEntity("Klient", "Client", 9, 0))) }.join()
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        // The service is created and given a start command with start id 1 before its binder is
        // registered.
        service = Robolectric.buildService(BluetoothLeService::class.java, Intent("com.selvolio.driver.fleet_start_service")).create().startCommand(0, 1)
        // Robolectric hands this binder to any bindService call for the component, so the screen
        // talks to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), service.get().onBind(Intent()))
        unit = StandInVehicleUnit("AA:BB:CC:00:00:41", "WD-AB12345", COM_KEY, GROUP_KEY)
        unit.advertise(app)
        // Polls until the advertisement has been turned into a stored unit for this address;
        // runBlocking wraps the storage lookup inside the boolean check.
        waitFor { runBlocking { App.component.bleUnitsStorage.get().getByAddress(unit.address) } != null }

        // device_id carries the unit's MAC address here, and is_driving is passed as true.
        val intent = Intent(app, DrivingActivity::class.java).putExtra("device_id", unit.address).putExtra("is_driving", true)
        screen = Robolectric.buildActivity(DrivingActivity::class.java, intent).setup()
        // Setup is complete only once the unit, the presenter and the business trip button all
        // agree that driver 42 is logged in.
        waitFor { unit.loggedInUser == "42" && activity.presenter.isLoggedIn && activity.findViewById<TextView>(R.id.trip_business).isSelected }
    }

    @After
    fun close() {
        service.destroy()
        backend.shutdown()
    }

    /**
     * Every wait in this class goes through testing.waitFor with clock set to true.
     */
    private fun waitFor(condition: () -> Boolean) = testing.waitFor(clock = true, check = condition)

    /**
     * Returns the newest driver-login command the unit received; last throws if no command starts
     * with bdrvlog.
     */
    private fun lastLogin() = unit.commands.last { it.startsWith("bdrvlog") }

    /** Once the unit has answered, the driver can change the trip type again and nothing is being sent. */
    private fun waitForTheControls() = waitFor {
        activity.findViewById<TextView>(R.id.trip_business).isEnabled && activity.findViewById<TextView>(R.id.trip_private).isEnabled &&
            activity.findViewById<TextView>(R.id.info_text_0).text != activity.getString(R.string.activity_driving_ble_service_restart)
    }

    @Test
    fun answersTheCollisionAsPassengerAndSignsOutAfterTheCountdownStarts() {
        assertEquals("WD-AB12345", unit.name)
        assertEquals(1, unit.flags)

        // A changed status advertised again makes the screen show its dialog. The negative button
        // must then produce a passenger login for 42, flags 0, and a session that is no longer the
        // driver's.
        unit.status = 3
        unit.advertise(app)
        waitFor { activity.dialog?.isShowing == true }
        activity.dialog!!.getActionButton(WhichButton.NEGATIVE).performClick()
        waitFor { "bpsglog 42" in unit.commands && unit.flags == 0 && !activity.presenter.session.isDriver }

        // The passenger taps the role panel: the takeover countdown offers signing out.
        activity.findViewById<android.view.View>(R.id.role_content).performClick()
        val signOut = activity.findViewById<TextView>(R.id.info_text_1)
        // The check uses startsWith because the countdown in parentheses keeps changing while the
        // test waits.
        waitFor { signOut.text.startsWith("Sign out from trip (") }
        signOut.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming the sign-out must finish the screen and leave the unit with no logged-in
        // user.
        waitFor { activity.isFinishing }
        assertEquals(null, unit.loggedInUser)
    }

    @Test
    fun switchesTripTypePicksAndClearsAPurposeAndSendsANote() {
        activity.findViewById<android.view.View>(R.id.driverBehaviour).performClick()
        // The tap only records the start intent in the shadow; the behaviour screen itself is not
        // launched.
        assertEquals(DriverBehaviourActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<TextView>(R.id.trip_private).performClick()
        // Choosing a private trip sets the unit flags to 3 and switches the login command to the
        // FP form.
        waitFor { unit.flags == 3 && activity.findViewById<TextView>(R.id.trip_private).isSelected }
        assertTrue(lastLogin().startsWith("bdrvlogFP 42"))

        // A LiveData updates its value only while it is observed, so an empty observeForever keeps
        // value current for the later check.
        val purposes = App.component.journeyPurposesStorage.get().getAll().apply { observeForever { } }
        waitFor { activity.adapter.items.size == 2 }
        val warehouse = activity.adapter.items.first { it.id == 7 }
        // onSelect is called on the item directly with its own id, as a tap on the item would.
        warehouse.onSelect(warehouse.id)
        // Selecting purpose 7 adds idp=7 to the login command and records one use of that purpose
        // in storage.
        waitFor { lastLogin().startsWith("bdrvlogFP 42 idp=7") && purposes.value?.first { it.id == 7 }?.numberOfUses == 1 }
        // Waits for the unit's answer before deselecting, so that deselecting sends a new command
        // carrying idp=0.
        waitForTheControls()
        warehouse.onDeselect(warehouse.id)
        waitFor { lastLogin().startsWith("bdrvlogFP 42 idp=0") }

        activity.findViewById<android.view.View>(R.id.icon).performClick()
        // The note screen is started for a result. Feeding back RESULT_OK with the note text
        // stands in for the user confirming it.
        val note = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CustomNoteActivity::class.java.name, note.intent.component!!.className)
        shadowOf(activity).receiveResult(note.intent, Activity.RESULT_OK, Intent().putExtra("custom_note_text", "Do skladu"))
        // The space is sent escaped inside the quoted text field, so "Do skladu" arrives as
        // text="Do\x20skladu".
        waitFor { lastLogin().endsWith("text=\"Do\\x20skladu\"") }
        waitForTheControls()
    }

    @Test
    fun aVehicleWithoutUnitGetsItsControlsBackWhenTheBackendDoesNotSignOut() {
        // The backend is shut down before the screen opens, so the sign-out cannot be carried out
        // there.
        backend.shutdown()
        // Here device_id 12 is a backend vehicle id, and has_ble_sensor false opens the screen
        // without a unit.
        val intent = Intent(app, DrivingActivity::class.java).putExtra("device_id", "12").putExtra("has_ble_sensor", false)
        val controller = Robolectric.buildActivity(DrivingActivity::class.java, intent).setup()
        val vehicle = controller.get()
        val signOut = vehicle.findViewById<TextView>(R.id.info_text_1)
        // Without a unit, the sign-out label is the immediate variant rather than a countdown.
        waitFor { signOut.text == app.getString(R.string.activity_driving_sign_out_from_trip_immediately) }
        signOut.performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // After the confirmed sign-out, the screen must still be running and must hand the
        // trip-type controls back.
        waitFor { !vehicle.paused && vehicle.findViewById<TextView>(R.id.trip_business).isEnabled }
        // Stopped, the screen ends its update timer.
        controller.pause().stop().destroy()
    }
}
