package cz.drariren.wddriver.workers

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import cz.drariren.wddriver.App
import hirondelle.date4j.DateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.BleServiceLogEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.UserSession
import stubs.backend.StandInBackend
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor
import testing.forTheApp
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    private val backend = StandInBackend().forTheApp()
    private val app = RuntimeEnvironment.getApplication() as App
    private val component = App.component

    @After
    fun close() = backend.shutdown()

    /**
     * The backend issues an access token only when the login token, PIN and SSO id match a user in
     * its data file.
     */
    private fun logIn() = component.sessionStore.get().save(UserSession().apply {
        userId = 1001
        ssoId = "D-1001"
        pin = "4711"
        token = "lt-5f1c2a9e"
    })

    /**
     * This future is already completed, so progress and foreground updates from a worker return at
     * once.
     */
    private fun done() = SettableFuture.create<Void>().apply { set(null) }

    private fun <W : ListenableWorker> run(create: (Context, WorkerParameters) -> W): ListenableWorker.Result {
        // This executor runs each task on the calling thread, so no work is left pending on a
        // pool.
        val direct = Executor { it.run() }
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> done() }, { _, _, _ -> done() })
        val worker = create(app, params)
        // Every worker passed in must be a CoroutineWorker, or this cast throws.
        return runBlocking(Dispatchers.IO) { (worker as androidx.work.CoroutineWorker).doWork() }
    }

    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }

    /**
     * The table name is put straight into the SQL, and the first column of the single result row
     * is read as the count.
     */
    private fun count(table: String) = io {
        component.database.get().query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun vehiclesWorkerDownloadsVehiclesAndLogsOutOnARefusal() {
        // With no session stored, the worker fails instead of calling the backend.
        assertEquals(ListenableWorker.Result.failure(), run(::DownloadVehiclesWorker))

        logIn()
        assertEquals(ListenableWorker.Result.success(), run(::DownloadVehiclesWorker))
        // The ids are sorted because the storage's order is not part of what is checked.
        assertEquals(listOf(12, 13, 14), io { component.vehiclesStorage.get().getAll() }.map { it.id }.sorted())

        // PIN 0000 is stored and all issued tokens are expired. The next call is then refused with
        // 401, and logging in again with the stored credentials is expected to fail too. The
        // worker still reports success, and the logout it triggers completes asynchronously.
        component.sessionStore.get().save(component.sessionStore.get().currentSession()!!.apply { pin = "0000" })
        backend.expireTokens()
        assertEquals(ListenableWorker.Result.success(), run(::DownloadVehiclesWorker))
        waitFor { !component.sessionStore.get().isLoggedIn() }
    }

    @Test
    fun purposesWorkerStoresTheDownloadedPurposes() {
        logIn()
        assertEquals(ListenableWorker.Result.success(), run(::DownloadTripPurposesWorker))

        // All three purposes served by the backend end up as rows.
        assertEquals(3, count("joruney_purpose"))
    }

    @Test
    fun cleanUpWorkerDeletesLogRowsOlderThanFiveDays() {
        val log = component.bleServiceLogStorage.get()
        // Rows are timed 6 days and 1 day before now, in UTC. Only the older one is past the
        // five-day limit, so one row remains.
        val now = DateTime.now(TimeZone.getTimeZone("UTC"))
        for (time in listOf(now.minusDays(6), now.minusDays(1))) io {
            log.add(BleServiceLogEntry(time, time.format("DD-MM-YYYY hh:00"), time.format("DD-MM-YYYY"), "service", "onCreate"))
        }

        assertEquals(ListenableWorker.Result.success(), run(::BleServiceLogCleanUpWorker))

        assertEquals(1, count("ble_service_log"))
    }
}
