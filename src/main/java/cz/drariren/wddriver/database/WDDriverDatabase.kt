/*
 * Declares the Room database contract: four abstract getters, one per DAO, which a concrete
 * subclass implements so callers can reach each table's queries.
 */
package cz.drariren.wddriver.database

import androidx.room.RoomDatabase
import app.ble.dao.AbstractBleUnitDao
import app.purpose.PurposeDao
import blelog.BleServiceLogDao
import app.vehicle.VehicleDao

abstract class WDDriverDatabase : RoomDatabase() {

    abstract fun getBleUnitDao(): AbstractBleUnitDao

    abstract fun getJourneyPurposeDao(): PurposeDao

    abstract fun getBleServiceLogDao(): BleServiceLogDao

    abstract fun getVehicleDao(): VehicleDao

}
