package cz.drariren.wddriver.ui.driving

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import app.common.CommandBuilder.TripType
import app.wd.sync.JourneyPurposesManager
import cz.drariren.wddriver.App
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import driving.handlers.DrivingView
import driving.handlers.logOutSuspendLambda
import entities.ActiveJourney
import entities.PurposeEntity
import kotlinx.coroutines.runBlocking
import model.PurposeItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import session.UserSession
import stubs.backend.StandInBackend
import vehicleunit.StandInVehicleUnit
import java.lang.reflect.Proxy
import kotlin.concurrent.thread

/** The driving presenter against the BLE service and the stand-in unit, with a view that records its calls. */
@RunWith(RobolectricTestRunner::class)
class DrivingPresenterTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val comKey = "00112233445566778899aabbccddeeff"
    private val groupKey = "0f1e2d3c4b5a69788796a5b4c3d2e1f0"
    private val backend = StandInBackend().start()
    private val calls = ArrayList<String>()
    private var journeyList: List<PurposeItem> = emptyList()
    private lateinit var service: ServiceController<BluetoothLeService>
    private lateinit var unit: StandInVehicleUnit
    private lateinit var presenter: DrivingPresenter

    @Before
    fun openForTheUnitAsDriver() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("apiEndpoint", backend.url()).commit()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val component = App.component
        component.sessionStore.get().apply {
            save(UserSession().apply { userId = 42; token = "t" })
            save(ActiveJourney().apply { userId = 42; fullName = "Jan Novak" })
            saveDeviceMID("phone-1")
            saveDeviceMComKey(comKey)
            saveGroupKey(groupKey)
        }
        thread { component.journeyPurposesStorage.get().addAll(listOf(PurposeEntity("Sklad", "Warehouse", 7, 0), PurposeEntity("Klient", "Client", 9, 0))) }.join()
        `MainSettingsPref$$Impl`(app).autoLoginEnabled(false)
        service = Robolectric.buildService(BluetoothLeService::class.java, Intent("com.selvolio.driver.fleet_start_service")).create().startCommand(0, 1)
        unit = StandInVehicleUnit("AA:BB:CC:00:00:31", "WD-AB12345", comKey, groupKey)
        unit.advertise(app)
        waitFor { runBlocking { component.loginRepository.get().getByAddress(unit.address) } != null }

        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DrivingView::class.java)) { _, method, args ->
            calls.add(method.name)
            @Suppress("UNCHECKED_CAST")
            if (method.name == "showJourneyList") journeyList = args[0] as List<PurposeItem>
            null
        } as DrivingView
        presenter = DrivingPresenter(app, component.mainSettingsStorage.get(), component.sessionStore.get(),
            JourneyPurposesManager(component.createLocationRepository(), component.sessionStore.get(), component.journeyPurposesStorage.get(), component.database.get(), component.createSessionStore()),
            component.createMapper(), component.database.get())
        presenter.attachView(view)
        presenter.deviceAddress = unit.address
        presenter.isDriving = true
        presenter.setUp()
        presenter.serviceConnection.onServiceConnected(ComponentName(app, BluetoothLeService::class.java), service.get().onBind(Intent()))
        waitFor { presenter.isLoggedIn && "showRole" in calls }
    }

    @After
    fun close() {
        presenter.destroy()
        service.destroy()
        backend.shutdown()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $calls")
    }

    @Test
    fun logsInAsDriverAndAnswersTheCollisionAsPassenger() {
        assertEquals("42", unit.loggedInUser)
        assertTrue(unit.commands.last { it.startsWith("bdrvlog") }.startsWith("bdrvlog 42 idp=0"))
        assertTrue(presenter.session.isDriver)

        // Another user logs in too: the unit reports several users.
        unit.status = 3
        unit.advertise(app)
        waitFor { "showTripStart" in calls }
        presenter.onRoleAnswer(false)
        waitFor { unit.commands.last() == "adv" && "bpsglog 42" in unit.commands && !presenter.session.isDriver }
        assertEquals(0, unit.flags)
    }

    @Test
    fun switchesTripTypeAndPicksAndClearsAPurpose() {
        presenter.selectTripType(TripType.PRIVATE)
        waitFor { unit.flags == 3 && presenter.session.tripType == TripType.PRIVATE && "showPurposeType" in calls }
        assertTrue(unit.commands.last { it.startsWith("bdrvlog") }.startsWith("bdrvlogFP 42"))

        val purposes = App.component.journeyPurposesStorage.get().getAll().apply { observeForever { } }
        waitFor { journeyList.size == 2 }
        val warehouse = journeyList.first { it.id == 7 }
        warehouse.onSelect(warehouse.id)
        waitFor { unit.commands.any { it.startsWith("bdrvlogFP 42 idp=7") } && purposes.value?.first { it.id == 7 }?.numberOfUses == 1 }
        warehouse.onDeselect(warehouse.id)
        waitFor { unit.commands.last { it.startsWith("bdrvlog") }.startsWith("bdrvlogFP 42 idp=0") }
    }

    @Test
    fun signsOutThroughTheUnit() {
        val bluetoothManager = presenter.bleService!!.bluetoothManager
        bluetoothManager.addAction(cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager.Action.LOGOUT, true)
        bluetoothManager.connectToAddress(unit.address)
        presenter.loginReceiver = driving.handlers.LoginBroadcastReceiver(presenter)
        waitFor { shadowOf(app).broadcastIntents.any { it.action == "com.selvolio.driver.fleet_user_logout" } }
        presenter.loginReceiver!!.onReceive(app, shadowOf(app).broadcastIntents.last { it.action == "com.selvolio.driver.fleet_user_logout" })
        assertFalse(presenter.isLoggedIn)
        assertTrue("close" in calls)
        assertEquals(null, unit.loggedInUser)
    }
}
