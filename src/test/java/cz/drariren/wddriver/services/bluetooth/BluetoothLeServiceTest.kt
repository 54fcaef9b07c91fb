/*
 * Runs BluetoothLeService under Robolectric inside App and its component graph, started with the
 * fleet_start_service action while StandInVehicleUnit instances advertise nearby. The service
 * scans, stores units in bleUnitsStorage, and logs drivers in or out through its
 * BluetoothCryptoManager. The tests see the outcome in four places: the broadcasts the shadow
 * application records, the active notifications, the unit's state and the session store. Before
 * each test a journey for user 42 is saved. The tests switch auto-login off before starting the
 * service, so that only an explicit loginDriver logs anyone in.
 */
package cz.drariren.wddriver.services.bluetooth

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Intent
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.common.CommandBuilder
import cz.drariren.wddriver.App
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.workers.RestartBleServiceWorker
import entities.ActiveJourney
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.util.UUID
import java.util.concurrent.Executor
import testing.waitFor
import testing.COM_KEY
import testing.GROUP_KEY
import testing.bluetoothDriver

@RunWith(RobolectricTestRunner::class)
class BluetoothLeServiceTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * This is a getter, so each read asks the application for the manager afresh.
     */
    private val notifications get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun logIn() {
        // User 42 is the id the unit later reports as logged in.
        bluetoothDriver().save(ActiveJourney().apply { userId = 42; fullName = "Jan Novak" })
    }

    /**
     * Creates the service and delivers the start intent once through onStartCommand.
     */
    private fun start(): ServiceController<BluetoothLeService> =
        Robolectric.buildService(BluetoothLeService::class.java, Intent("com.selvolio.driver.fleet_start_service"))
            .create().startCommand(0, 1)

    /**
     * Returns the newest broadcast with that action, or null if none has been sent yet.
     */
    private fun broadcast(action: String): Intent? = shadowOf(app).broadcastIntents.lastOrNull { it.action == action }

    @Test
    fun findsTheUnitLogsTheDriverInWithATripNotificationAndOut() {
        // Auto-login off: the one unit in reach is only offered.
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        val service = start()
        val unit = StandInVehicleUnit("AA:BB:CC:00:00:11", "WD-AB12345", COM_KEY, GROUP_KEY)
        unit.advertise(app)
        val units = App.component.bleUnitsStorage.get()
        waitFor { runBlocking { units.getByAddress(unit.address) } != null }

        service.get().loginDriver(unit.address, CommandBuilder.TripType.PRIVATE, true, null, null)
        // The login broadcast and the trip notification are posted separately, so both are
        // awaited. The notification has id 1 and sits on a channel whose id ends in ".driver".
        waitFor { broadcast("com.selvolio.driver.fleet_driver_login") != null && notifications.activeNotifications.any { it.id == 1 && it.notification.channelId.endsWith(".driver") } }
        val login = broadcast("com.selvolio.driver.fleet_driver_login")!!
        assertTrue(login.getBooleanExtra("com.selvolio.driver.fleet_user_login_success", false))
        assertEquals(unit.address, login.getStringExtra("com.selvolio.driver.fleet_device_address"))
        assertEquals("42", unit.loggedInUser)
        // The session's current journey now points at the unit's address.
        assertEquals(unit.address, App.component.sessionStore.get().currentJourney()!!.unitId)

        // Several drivers on another unit: its prompt leaves the trip notification opening this unit's trip.
        val other = StandInVehicleUnit("AA:BB:CC:00:00:12", "WD-CD67890", COM_KEY, GROUP_KEY).apply { status = 3; flags = unit.flags }
        other.advertise(app)
        waitFor { runBlocking { units.getByAddress(other.address) } != null }
        BluetoothLeService.showTripNotification(service.get(), "42", runBlocking { units.getByAddress(other.address) }!!)
        // The notification's content intent is read back through its shadow to see where a tap
        // would lead.
        val trip = shadowOf(notifications.activeNotifications.first { it.id == 1 }.notification.contentIntent).savedIntent
        assertEquals(unit.address, trip.getStringExtra("device_id"))
        assertTrue(trip.getBooleanExtra("is_driving", false))

        // A logout is queued on the service's own manager, and then the manager connects to the
        // unit.
        service.get().bluetoothManager.run {
            addAction(BluetoothCryptoManager.Action.LOGOUT, true)
            connectToAddress(unit.address)
        }
        waitFor { broadcast("com.selvolio.driver.fleet_user_logout") != null }
        // The logout broadcast reuses the login success extra.
        assertTrue(broadcast("com.selvolio.driver.fleet_user_logout")!!.getBooleanExtra("com.selvolio.driver.fleet_user_login_success", false))
        assertNull(unit.loggedInUser)
        // The journey's unitId is cleared apart from the broadcast, so it is polled.
        waitFor { App.component.sessionStore.get().currentJourney()!!.unitId == null }
        service.destroy()
    }

    @Test
    fun twoUnitsInReachGiveTheMultipleVehiclesNotificationUnderItsOwnId() {
        // Auto-login off: a tick that sees the first unit alone must not log the driver in on it.
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        val service = start()
        StandInVehicleUnit("AA:BB:CC:00:00:21", "WD-AB12345", COM_KEY, GROUP_KEY).advertise(app)
        StandInVehicleUnit("AA:BB:CC:00:00:22", "WD-CD67890", COM_KEY, GROUP_KEY).advertise(app)

        waitFor { notifications.activeNotifications.any { it.id == BluetoothLeService.MULTIPLE_VEHICLES_NOTIFICATION_ID } }
        val shown = notifications.activeNotifications.first { it.id == BluetoothLeService.MULTIPLE_VEHICLES_NOTIFICATION_ID }.notification
        assertTrue(shown.channelId.endsWith(".nearby_vehicles"))
        val text = shown.extras.getCharSequence("android.text").toString()
        // Each unit is named by its advertised name after the "WD-" prefix. The text is also
        // passed as the failure message.
        assertTrue(text, "Vehicle AB12345" in text && "Vehicle CD67890" in text && text.endsWith(". Tap to log in."))
        // The foreground notification stays beside it.
        assertTrue(notifications.activeNotifications.any { it.id == 1 })
        service.destroy()
    }

    @Test
    fun theRestartWorkerStartsTheServiceAfterALogoutAndItScansWithoutKeys() {
        // A logout through the component's logout manager clears the session, and the worker's
        // restart is tested against that state.
        App.component.createLogoutManager().logout()
        waitFor { !App.component.sessionStore.get().isLoggedIn() }
        // Runs each task on the calling thread, so the worker's executors do their work inside
        // doWork.
        val direct = Executor { it.run() }
        // The worker parameters are built by hand, with no input data or tags. The progress and
        // foreground updaters return futures that never complete.
        val worker = RestartBleServiceWorker(app, WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), ProgressUpdater { _, _, _ -> SettableFuture.create() }, ForegroundUpdater { _, _, _ -> SettableFuture.create() }))

        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        // This is the intent the worker passed to startService, as recorded by the shadow
        // application.
        val started = shadowOf(app).nextStartedService
        assertEquals(BluetoothLeService::class.java.name, started.component!!.className)
        assertEquals("com.selvolio.driver.fleet_start_service", started.action)

        // The service is started from exactly that intent. With no one logged in, it still
        // registers a scan callback with the LE scanner.
        val service = Robolectric.buildService(BluetoothLeService::class.java, started).create().startCommand(0, 1)
        assertTrue(shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty())
        service.destroy()

        // The driver logs in again while the service is stopped: started anew, it logs in with the keys.
        bluetoothDriver()
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        // The driver's session and keys are stored again before this new service starts.
        val again = start()
        val unit = StandInVehicleUnit("AA:BB:CC:00:00:31", "WD-AB12345", COM_KEY, GROUP_KEY)
        unit.advertise(app)
        waitFor { runBlocking { App.component.bleUnitsStorage.get().getByAddress(unit.address) } != null }
        again.get().loginDriver(unit.address, CommandBuilder.TripType.PRIVATE, true, null, null)
        // The login succeeds on the new service, so it picked up the keys saved after the logout.
        waitFor { unit.loggedInUser == "42" }
        again.destroy()
    }
}
