package cz.drariren.wddriver.database

import androidx.room.RoomDatabase
import app.ble.dao.AbstractBleUnitDao as BleUnitDaoBase
import app.purpose.PurposeDao as JourneyPurposeDao
import blelog.BleServiceLogDao
import app.vehicle.VehicleDao

/**
 * Room database holding the BLE unit, journey purpose, vehicle and BLE service log tables; each
 * getter returns the DAO for one of them.
 */
abstract class WDDriverDatabase : RoomDatabase() {

    abstract fun getBleUnitDao(): BleUnitDaoBase

    abstract fun getJourneyPurposeDao(): JourneyPurposeDao

    abstract fun getBleServiceLogDao(): BleServiceLogDao

    abstract fun getVehicleDao(): VehicleDao

}
