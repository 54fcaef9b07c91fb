package cz.drariren.wddriver.database

import androidx.room.RoomDatabase
import app.ble.dao.BleUnitDaoBase
import journey.JourneyPurposeDao
import purpose.PurposeDao
import app.vehicle.VehicleDao

/**
 * Room database holding the BLE unit, journey purpose, vehicle and BLE service log tables; each
 * getter returns the DAO for one of them.
 */
abstract class WDDriverDatabase : RoomDatabase() {

    abstract fun getBleUnitDao(): BleUnitDaoBase

    abstract fun getJourneyPurposeDao(): JourneyPurposeDao

    abstract fun getBleServiceLogDao(): PurposeDao

    abstract fun getVehicleDao(): VehicleDao

}
