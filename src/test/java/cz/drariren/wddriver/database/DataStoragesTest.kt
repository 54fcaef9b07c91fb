/*
 * Exercises the Room-backed storages for BLE units, vehicles, journey purposes and the BLE service
 * log on a database from AppModule, built per test instance and closed after each test. Suspend
 * calls run through io() on the IO dispatcher. LiveData results are read through await(), which
 * keeps the LiveData observed and polls until its value passes a check.
 */
package cz.drariren.wddriver.database

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import org.robolectric.RuntimeEnvironment
import app.ble.BleUnit
import app.ble.dao.BleUnitsStorage
import app.common.TimeConstants
import app.purpose.JourneyPurposesStorage
import app.vehicle.VehiclesStorage
import blelog.BleServiceLogStorage
import core.AppModule
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.ApiMonitoringDevice
import cz.drariren.wddriver.services.wd_api.vehicles_list.response.ApiVehicle
import entities.PurposeEntity
import hirondelle.date4j.DateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.BleServiceLogEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStoragesTest {

    private val database = AppModule().provideDatabase(RuntimeEnvironment.getApplication())

    @After
    fun close() = database.close()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The empty forever-observer makes the LiveData active, since Room's LiveData runs its query
     * only while observed. waitFor then polls until the value passes accept, which by default
     * means non-null.
     */
    private fun <T> LiveData<T>.await(accept: (T?) -> Boolean = { it != null }): T? {
        observeForever { }
        waitFor { accept(value) }
        return value
    }

    /**
     * A unit with no device, RSSI -60 and advertisement bytes 1 2, using seen for both of its
     * timestamps.
     */
    private fun unit(address: String, plate: String?, seen: DateTime) = BleUnit(
        address, null, -60, byteArrayOf(1, 2), plate, null, null, null, null, null, seen, seen, false, null, 0
    )

    @Test
    fun bleUnitsRoundTripAndRecentWindow() {
        val repository = BleUnitsStorage(database)
        val now = DateTime.now(TimeConstants.zone)
        val fleetUnit = unit("00:11:22:33:44:55", "1AB 2345", now).apply {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
            rssiAverage = -61.5
        }
        io {
            repository.insert(fleetUnit)
            // The first of these units was seen one minute ago, within the window; the next one,
            // five minutes ago, is outside it.
            repository.insert(unit("00:11:22:33:44:66", null, now.minus(0, 0, 0, 0, 1, 0, 0, DateTime.DayOverflow.Spillover)))
            repository.insert(unit("00:11:22:33:44:77", null, now.minus(0, 0, 0, 0, 5, 0, 0, DateTime.DayOverflow.Spillover)))
        }

        val stored = io { repository.getByAddress("00:11:22:33:44:55") }!!
        assertEquals("00:11:22:33:44:55", stored.device!!.address)
        assertEquals("1AB 2345", stored.carLicensePlate)
        assertEquals(-61.5, stored.rssiAverage!!, 0.0)
        // Timestamps are compared as milliseconds in the app's zone.
        assertEquals(now.getMilliseconds(TimeConstants.zone), stored.lastUpdated.getMilliseconds(TimeConstants.zone))
        // A unit stored without a device reads back with a null device.
        assertNull(io { repository.getByAddress("00:11:22:33:44:66") }!!.device)

        // Only units seen within 120 s count; without showAll only the fleet's units.
        assertEquals(setOf("00:11:22:33:44:55", "00:11:22:33:44:66"), io { repository.getAll() }.map { it.address }.toSet())
        assertEquals(listOf("00:11:22:33:44:55"), io { repository.getDevices(false) }.map { it.address })

        // Setting the loading flag marks the unit as seen now.
        io { repository.setLoading("00:11:22:33:44:77", true) }
        assertTrue(io { repository.getByAddress("00:11:22:33:44:77") }!!.isLoading)
        // Marking unit 77 as loading brought it back into the window, so showAll now lists all
        // three units.
        assertEquals(3, io { repository.getDevices(true) }.size)
        io { repository.setAllLoading(false) }
        assertTrue(io { repository.getAll() }.none { it.isLoading })

        // selectedUnit reports unit 77, the unit last passed to setLoading.
        assertEquals("00:11:22:33:44:77", repository.selectedUnit().await()!!.address)
    }

    @Test
    fun vehiclesFromApiAreStoredWithMappedSerialNumbers() {
        val storage = VehiclesStorage(database)
        io {
            // The first vehicle has a monitoring device whose serial and type are mapped; the
            // second has none.
            storage.addAll(listOf(
                ApiVehicle(7, ApiMonitoringDevice(1, "ABCD 0042 0005", 7), "1AB 2345", "Skoda", 3, 0),
                ApiVehicle(8, null, "2CD 6789", null, 4, 1),
            ))
        }
        val byId = io { storage.getAll() }.associateBy { it.id }
        // The stored serial number is derived from the device serial, not copied from it.
        assertEquals("S001A00005", byId[7]!!.serialNo)
        assertEquals(7, byId[7]!!.deviceType)
        assertEquals(3, byId[7]!!.type)
        // A vehicle without a monitoring device is stored with device type -1.
        assertEquals(-1, byId[8]!!.deviceType)
        // The DAO finds the vehicle by the derived serial number.
        assertEquals(7, io { database.getVehicleDao().findBySerialNo("S001A00005") }!!.id)

        io { storage.update(byId[7]!!.apply { registration = "3EF 0000" }) }
        io { storage.delete(byId[8]!!) }
        // The entities read back can be passed to update and delete directly.
        assertEquals(listOf("3EF 0000"), io { storage.getAll() }.map { it.registration })
    }

    @Test
    fun purposesAreListedByUses() {
        val storage = JourneyPurposesStorage(database)
        io {
            // The purpose with id 3 starts with 1 use; purpose 2 is then counted twice.
            storage.addAll(listOf(PurposeEntity("Servis", "Service", 1, 0), PurposeEntity("Klient", "Client", 2, 0), PurposeEntity("Sklad", "Store", 3, 1)))
            storage.saveNumberOfUses(2)
            storage.saveNumberOfUses(2)
        }
        // The wait is for a non-empty list, since an empty list is not null and would pass the
        // default check.
        val purposes = storage.getAll().await { !it.isNullOrEmpty() }!!
        // The list is ordered by uses, descending: purpose 2 with 2 uses, 3 with 1, then 1 with 0.
        assertEquals(listOf(2, 3, 1), purposes.map { it.id })
        assertEquals(listOf(2, 1, 0), purposes.map { it.numberOfUses })
    }

    @Test
    fun serviceLogGivesRestartsPerHourAndIsCleanedUp() {
        val storage = BleServiceLogStorage(database)
        val now = DateTime.now(TimeConstants.zone)
        // Each entry stores an hour bucket and a day string derived from its time, along with the
        // service instance and the event.
        fun add(time: DateTime, instance: String, event: String) =
            storage.add(BleServiceLogEntry(time, time.format("DD-MM-YYYY hh:00"), time.format("DD-MM-YYYY"), instance, event))
        val hourAgo = now.minus(0, 0, 0, 1, 0, 0, 0, DateTime.DayOverflow.Spillover)
        val weekAgo = now.minusDays(7)
        io {
            add(now, "service@1", "onCreate")
            add(now.plus(0, 0, 0, 0, 0, 1, 0, DateTime.DayOverflow.Spillover), "service@2", "onCreate")
            add(hourAgo, "service@3", "onCreate")
            add(weekAgo, "service@4", "onCreate")
        }
        // Hours with 2, 1 and 1 service instances.
        assertEquals(4.0 / 3, storage.getLiveData().await()!!, 0.001)

        // This removes only the entry from a week ago, leaving (2 + 1) / 2 = 1.5.
        io { storage.deleteOlderThan(now.minusDays(5)) }
        // The LiveData may still hold 4/3 at first, so the wait is for 1.5 itself.
        assertEquals(1.5, storage.getLiveData().await { it == 1.5 }!!, 0.001)
    }
}
