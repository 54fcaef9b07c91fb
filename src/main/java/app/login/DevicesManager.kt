/*
 * Keeps the stored BLE units in step with scan results for a vehicle. saveOrUpdateDevice tags the
 * scanned unit with the vehicle's registration and manufacturer name, then either inserts it as
 * new or merges it into the stored unit at the same address, keeping a running RSSI average. When
 * the last two advertisement bytes change on a unit that has a connection, the merged unit is
 * posted to the journey state bus after saving. The other methods read units or delegate to the
 * updateLastResponseByAddress extension.
 */
package app.login

import android.util.Log
import app.common.TimeConstants
import app.common.joinHex
import buses.JourneyStateChangedBus
import hirondelle.date4j.DateTime
import app.ble.BleUnit
import entities.VehicleEntity
import app.ble.dao.BleUnitsStorage
import javax.inject.Inject

class DevicesManager @Inject constructor(
    val devicesStorage: BleUnitsStorage,
    val journeyStateBus: JourneyStateChangedBus,
): BaseManager<Any>() {

    suspend fun saveOrUpdateDevice(newUnit: BleUnit, vehicle: VehicleEntity): BleUnit {
        newUnit.vehicleId = vehicle.registration
        // The driver id always mirrors the registration set just above.
        newUnit.driverId = newUnit.vehicleId
        newUnit.journeyId = vehicle.manufacturerName
        val existingUnit = devicesStorage.getByAddress(newUnit.address)
        if (existingUnit == null) {
            devicesStorage.insert(newUnit)
            return newUnit
        } else {
            // Only the last two advertisement bytes are compared, as hex text; a scanned unit
            // without a connection never counts as changed.
            val oldAdvertise = existingUnit.advertisement.takeLast(2).joinHex()
            val newAdvertise = newUnit.advertisement.takeLast(2).joinHex()
            val advertiseChanged = oldAdvertise != newAdvertise && newUnit.connection != null
            if (newUnit.hasFlag(0) && !existingUnit.hasFlag(0)) {
                // flag 0 newly set, reset name and timing
                existingUnit.name = null
                existingUnit.lastSeen = DateTime.now(TimeConstants.zone)
                existingUnit.firstSeen = existingUnit.lastSeen
            } else {
                // regular update of last seen timestamp
                existingUnit.lastSeen = newUnit.lastSeen
            }
            // update unit data
            existingUnit.vehicleId = newUnit.vehicleId
            existingUnit.driverId = newUnit.driverId
            existingUnit.journeyId = newUnit.journeyId
            existingUnit.advertisement = newUnit.advertisement
            existingUnit.rssi = newUnit.rssi
            // A missing RSSI clears the average but still counts the reading, so the next non-null
            // reading starts a fresh average with count 1.
            if (existingUnit.rssi == null) {
                existingUnit.averageRssi = null
                existingUnit.rssiCount++
            } else {
                val averageCopy = existingUnit.averageRssi
                if (averageCopy != null) {
                    // Running mean: with 4 samples averaging -60 and a new reading of -70, the
                    // count becomes 5 and the average (4 * -60 + -70) / 5 = -62.
                    val rssiCountCopy = existingUnit.rssiCount
                    try {
                        existingUnit.rssiCount++
                        existingUnit.averageRssi = (rssiCountCopy.toDouble() * averageCopy + existingUnit.rssi!!.toDouble()) / existingUnit.rssiCount
                    } catch (e: Throwable) {
                        existingUnit.rssiCount = 1
                    }
                    // Once the prior count passes 5000, the count restarts at 1 while the current
                    // average is kept, so later readings weigh more.
                    if (rssiCountCopy > 5000) {
                        existingUnit.rssiCount = 1
                    }
                } else {
                    existingUnit.averageRssi = existingUnit.rssi!!.toDouble()
                    existingUnit.rssiCount = 1
                }
            }
            existingUnit.flags = newUnit.flags
            existingUnit.connection = newUnit.connection

            devicesStorage.save(existingUnit)
            if (advertiseChanged) {
                Log.e("JourneyStateChanged", "ScannedAdv=$newAdvertise, SavedAdv=$oldAdvertise; ScannedAddr=${newUnit.address}, SavedAddr=${existingUnit.address}")
                journeyStateBus.post(existingUnit)
            }
        }
        return existingUnit
    }

    /** The units seen in the last 120 seconds. */
    suspend fun loadAll(): List<BleUnit> = devicesStorage.getAll()

    suspend fun getDevice(address: String): BleUnit? = devicesStorage.getByAddress(address)

    suspend fun updateLastResponse(address: String, response: String?) = updateLastResponseByAddress(address, response)
}
