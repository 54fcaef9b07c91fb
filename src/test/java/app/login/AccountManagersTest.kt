/*
 * Wires the real storages, API clients and account managers over a Room database and a local
 * StandInBackend. Every test instance builds its own set of them, and all are closed after each
 * test. The tests cover login by key, access-token renewal with exact request counts, vehicle sync
 * with deletion, purposes, per-vehicle events, driver behaviour, and the BLE unit store.
 * Asynchronous managers are observed through listeners and waitFor; suspend storage calls run
 * through io().
 */
package app.login

import android.bluetooth.BluetoothAdapter
import app.ble.BleUnit
import app.ble.dao.BleUnitsStorage
import buses.JourneyStateChangedBus
import hirondelle.date4j.DateTime
import app.purpose.JourneyPurposesStorage
import app.settings.MainSettingsStorage
import app.vehicle.VehiclesStorage
import app.wd.sync.GetBleConfigManager
import app.wd.sync.GetVehiclesManager
import app.wd.sync.JourneyPurposesManager
import buses.LoggedOutBus
import buses.RestartBleServiceBus
import com.dorsalin.sdk.Dorsalin
import com.google.firebase.crashlytics.FirebaseCrashlytics
import core.AppModule
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourLightData
import cz.drariren.wddriver.preferences.debug_settings.`DebugSettingsPref$$Impl`
import cz.drariren.wddriver.preferences.main_settings.`MainSettingsPref$$Impl`
import cz.drariren.wddriver.preferences.user_session.`UserSessionPrefProd$$Impl`
import debugsettings.DebugSettingsStorage
import entities.VehicleEntity
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import login.api.LoginApiClient
import manager.DriverBehaviourLightManager
import obveza.ObveZaManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.google.firebase.FirebaseApp
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import session.SessionStore
import session.UserSession
import ssl.ApiClient
import stubs.backend.StandInBackend
import tracking.ExponeaTracker
import wd.api.WdApiServiceClient
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AccountManagersTest {

    /**
     * The backend starts when the instance is built and is stopped in close().
     */
    private val backend = StandInBackend().start()
    /**
     * FirebaseApp is initialized here, before the field initializers below call
     * FirebaseCrashlytics.getInstance(), which needs a default app.
     */
    private val context = RuntimeEnvironment.getApplication().also { FirebaseApp.initializeApp(it) }
    private val database = AppModule().provideDatabase(context).apply {
        // Opened here: Room deadlocks when the test closes the database while an IO thread first opens it.
        openHelper.writableDatabase
    }
    /**
     * sessionPref is kept as its own field so the tests can read the device MID and keys that a
     * login writes.
     */
    private val sessionPref = `UserSessionPrefProd$$Impl`(context)
    private val session = SessionStore(sessionPref)
    private val mainSettings = MainSettingsStorage(`MainSettingsPref$$Impl`(context))
    /**
     * The endpoint is pointed at backend.url() before the ApiClient is built, so the login, fleet
     * and backend clients built on it all call the local backend.
     */
    private val apiClient = ApiClient(
        DebugSettingsStorage(`DebugSettingsPref$$Impl`(context).apply { apiEndpoint(backend.url()) }),
        NetworkFlipperPlugin(), session, ExponeaTracker(context, mainSettings, session, Dorsalin())
    )
    private val wdApi = WdApiServiceClient(apiClient)
    private val backendApi = app.api.BackendApiClient(apiClient)
    private val vehicles = VehiclesStorage(database)
    /**
     * A function, not a field: each manager gets its own LogoutManager and LoggedOutBus, while all
     * of them share the database and the session.
     */
    private fun logoutManager() = LogoutManager(database, session, LoggedOutBus())
    /**
     * This same instance is passed to loginManager and also driven directly by later tests.
     */
    private val vehiclesManager = GetVehiclesManager(logoutManager(), wdApi, session, vehicles, database)
    private val loginManager = LoginManager(
        FirebaseCrashlytics.getInstance(), LoginApiClient(apiClient), vehiclesManager, session,
        GetDriverInfoManager(FirebaseCrashlytics.getInstance(), wdApi, session),
        GetBleConfigManager(logoutManager(), wdApi, session, mainSettings, RestartBleServiceBus(), context)
    )

    @After
    fun close() {
        database.close()
        backend.shutdown()
    }

    /**
     * Runs a suspend block on Dispatchers.IO and blocks the test thread until it returns its
     * value.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Each callback is recorded as a short string; an unknown key is reported through
     * onInvalidToken and shows up as "empty".
     */
    private class LoginEvents : LoginManager.LoginListener {
        val events = ArrayList<String>()
        override fun onInvalidCode() { events.add("proceed") }
        override fun onInvalidToken() { events.add("empty") }
        override fun onLoginError() { events.add("error") }
        override fun onNetworkError() { events.add("network") }
        override fun onUserIdChecked(isPromptNeeded: Boolean) { events.add("prompt=$isPromptNeeded") }
    }

    /**
     * The listener is registered before doLogin is launched in loginManager's coroutine scope. The
     * method returns as soon as the first event arrives, so a comparison with a one-element list
     * checks the first callback.
     */
    private fun logIn(key: String): List<String> {
        val listener = LoginEvents()
        loginManager.manageBy(listener)
        loginManager.launch { loginManager.doLogin(key) }
        waitFor { listener.events.isNotEmpty() }
        return listener.events
    }

    /** A stored session of the given user, as a login by key leaves it. */
    private fun sessionOf(userId: Long, ssoId: String, pin: String, token: String) = session.save(UserSession().also {
        it.userId = userId
        it.ssoId = ssoId
        it.pin = pin
        it.token = token
    })

    @Test
    fun loginByKeyStoresDriverVehiclesAndKeysAndTellsWhetherThePromptIsNeeded() {
        // The first key's login reports that no prompt is needed, and it stores the user, the
        // active journey, the vehicles and the BLE identifiers and keys.
        assertEquals(listOf("prompt=false"), logIn("ACT-7Q2M-1001"))
        assertEquals(1001L, session.currentSession()!!.userId)
        assertEquals("Jana Dvořáková", session.getActiveJourney()!!.fullName)
        // The ids are sorted because the order returned by getAll is not part of the check.
        assertEquals(listOf(12, 13, 14), io { vehicles.getAll() }.map { it.id }.sorted())
        assertEquals("MID-1001", sessionPref.deviceMID())
        assertEquals("00112233445566778899AABBCCDDEEFF", sessionPref.groupKey())
        assertEquals("FFEEDDCCBBAA99887766554433221100", sessionPref.deviceMComKey())

        // Without an SSO id the personal number is asked for; the first driver's access token is
        // not used for the second, whose own BLE keys are stored.
        assertEquals(listOf("prompt=true"), logIn("ACT-3K8P-1002"))
        // The missing SSO id is stored as an empty string, not null.
        assertEquals("", session.currentSession()!!.ssoId)
        assertEquals("MID-1002", sessionPref.deviceMID())

        // An unknown key is answered as empty credentials.
        assertEquals(listOf("empty"), logIn("ACT-0000-0000"))
    }

    @Test
    fun accessTokenIsKeptRenewedWhenExpiredAndARefusedLoginLogsOut() {
        // The session is saved directly, without a token, so the first fleet call has to log in
        // first.
        sessionOf(1001, "D-1001", "4711", "lt-5f1c2a9e")
        assertTrue(io { wdApi.getVehicles() }.isSuccessful)
        // Refused without a token, the login, the call again.
        assertEquals(3, backend.requestCount())
        // The token from that login is reused, so the second call costs a single request: 3 + 1 =
        // 4.
        assertTrue(io { wdApi.getJourneyPurposes() }.isSuccessful)
        assertEquals(4, backend.requestCount())

        backend.expireTokens()
        assertTrue(io { wdApi.getVehicles() }.isSuccessful)
        // After the tokens expire, one call again costs a refusal, a login and a retry: 4 + 3 = 7.
        assertEquals(7, backend.requestCount())

        // A login refused with 401 is not retried: the call answers 401 and the driver is logged out.
        backend.expireTokens()
        // PIN 0000 makes the renewal login fail.
        sessionOf(1001, "D-1001", "0000", "lt-5f1c2a9e")
        val events = ArrayList<String>()
        vehiclesManager.listener = object : GetVehiclesManager.Listener {
            override fun onLogout() { events.add("logout") }
            override fun onFailed(e: Throwable?) { events.add("failed") }
            override fun onError(e: Throwable?) { events.add("error") }
            override fun onVehiclesProcessed() { events.add("processed") }
        }
        vehiclesManager.getVehicles()
        // The wait also covers the session being cleared, which may happen after the listener has
        // already been told.
        waitFor { events.isNotEmpty() && !session.isLoggedIn() }
        assertEquals(listOf("logout"), events)
        // 7 + 2: the refused call and the refused login, with no retry after them.
        assertEquals(9, backend.requestCount())
    }

    @Test
    fun vehiclesSyncRemovesTheVehicleFlaggedDeletedAndPurposesAreStored() {
        // A valid session without a token; the first sync logs in before fetching.
        sessionOf(1001, "D-1001", "4711", "lt-5f1c2a9e")
        var processed = 0
        vehiclesManager.listener = object : GetVehiclesManager.Listener {
            override fun onLogout() {}
            override fun onFailed(e: Throwable?) {}
            override fun onError(e: Throwable?) {}
            override fun onVehiclesProcessed() { processed++ }
        }
        vehiclesManager.getVehicles()
        // The listener is told inside the transaction, so the rows show once it commits.
        waitFor { processed == 1 && io { vehicles.getAll() }.size == 3 }
        // After the first sync, vehicle 14 is still stored but flagged deleted with the value 1.
        assertEquals(1, io { vehicles.getAll() }.single { it.id == 14 }.deleted)
        vehiclesManager.getVehicles()
        // The second sync removes the flagged vehicle, leaving 12 and 13.
        waitFor { processed == 2 && io { vehicles.getAll() }.size == 2 }
        assertEquals(listOf(12, 13), io { vehicles.getAll() }.map { it.id }.sorted())

        val purposes = JourneyPurposesManager(wdApi, session, JourneyPurposesStorage(database), database, logoutManager())
        io { purposes.updateJourneyPurposes() }
        // updateJourneyPurposes stamps the session's last update time, checked here to be within
        // 60 seconds of now in UTC.
        assertTrue(session.getLastUpdateTime().numSecondsFrom(hirondelle.date4j.DateTime.now(app.common.TimeConstants.UTC)) < 60)
    }

    @Test
    fun vehicleEventsRoundTrip() {
        // Driver 1002 has an empty SSO id; the active journey saved next carries the same token as
        // the session.
        sessionOf(1002, "", "0815", "lt-9b7d4e01")
        session.save(entities.ActiveJourney().also { it.token = "lt-9b7d4e01" })
        // Both vehicles are inserted first, so the event load has vehicles 12 and 13 to query.
        io { vehicles.insert(VehicleEntity(12)); vehicles.insert(VehicleEntity(13)) }
        val obveza = ObveZaManager(logoutManager(), backendApi, vehicles, session)

        // The true passed here comes back as isPrivate on vehicle 12's trip_type event.
        assertTrue(io { obveza.loginDriver("12", true) })
        val events = io { obveza.loadVehicleObveza() }.mapKeys { it.key.id }
        val driver = events[12]!!.single { it.type == "driver_id" }
        // The driver_id event carries the token of the active journey.
        assertEquals("lt-9b7d4e01", driver.auxData.token)
        assertEquals(true, events[12]!!.single { it.type == "trip_type" }.auxData.isPrivate)
        assertEquals(2, events[13]!!.size)

        assertTrue(io { obveza.logoutDriver("12") })
        // After logoutDriver the driver_id event is still present, but its token is null.
        assertNull(io { obveza.loadVehicleObveza() }.mapKeys { it.key.id }[12]!!.single { it.type == "driver_id" }.auxData.token)
    }

    @Test
    fun driverBehaviourDeliversThisDriversEntries() {
        // Both act and prev ids carry 1002, which shows the data was requested for the stored
        // driver.
        sessionOf(1002, "", "0815", "lt-9b7d4e01")
        val manager = DriverBehaviourLightManager(logoutManager(), backendApi, session)
        var loaded: DriverBehaviourLightData? = null
        manager.listener = object : DriverBehaviourLightManager.Listener {
            override fun onDriverBehaviourLoaded(data: DriverBehaviourLightData) { loaded = data }
            override fun onLogout() {}
            override fun onError(e: Throwable?) {}
        }
        manager.getDriverBehaviourLight()
        waitFor { loaded != null }
        assertEquals("act-1002", loaded!!.act!!.id)
        assertEquals("prev-1002", loaded!!.prev!!.id)
    }

    @Test
    fun unitStoreAveragesRssiSignalsAdvertisementChangesAndTakesAdvResponses() {
        val bus = JourneyStateChangedBus()
        val changed = ArrayList<BleUnit>()
        // The bus is observed forever so every published change lands in changed.
        bus.observeForever { changed.add(it) }
        val devices = DevicesManager(BleUnitsStorage(database), bus)
        val vehicle = VehicleEntity(12, registration = "1AB 2345", manufacturerName = "Škoda")
        val address = "00:11:22:33:44:55"
        // Every scan uses the same address, so all three saves refer to one stored unit.
        fun scan(rssi: Int, adv: ByteArray) = BleUnit(
            address, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), rssi, adv,
            null, null, null, null, null, null, DateTime.now(app.common.TimeConstants.zone), DateTime.now(app.common.TimeConstants.zone), false, null, 0
        )
        io { devices.saveOrUpdateDevice(scan(-60, byteArrayOf(1, 0, 0)), vehicle) }
        io { devices.saveOrUpdateDevice(scan(-60, byteArrayOf(1, 0, 0)), vehicle) }
        // The third scan has a weaker signal and different advertisement bytes from the first two.
        io { devices.saveOrUpdateDevice(scan(-90, byteArrayOf(1, 0, 1)), vehicle) }
        // The bus event can arrive after saveOrUpdateDevice returns, so the test waits for it.
        waitFor { changed.isNotEmpty() }
        val unit = io { devices.getDevice(address) }!!
        // The plate comes from the vehicle passed to saveOrUpdateDevice.
        assertEquals("1AB 2345", unit.carLicensePlate)
        // -75 is the mean of -60 and -90, and the counter of 2 shows that two of the three
        // readings are counted.
        assertEquals(-75.0, unit.rssiAverage!!, 0.001)
        assertEquals(2L, unit.rssiCounter)
        // Exactly one change is published for the three saves; only the third of them changes the
        // advertisement bytes.
        assertEquals(1, changed.size)

        io { devices.updateLastResponse(address, "adv:0x011A2B\r\nret:0\r\n") }
        val answered = io { devices.getDevice(address) }!!
        // updateLastResponse replaces advData with the bytes parsed from the adv line, 0x011A2B
        // giving 01 1A 2B, and keeps the full response text.
        assertEquals(listOf<Byte>(1, 0x1A, 0x2B), answered.advData!!.toList())
        assertEquals("adv:0x011A2B\r\nret:0\r\n", answered.lastResponse)
    }
}
