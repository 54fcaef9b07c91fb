package app.ble.dao

import androidx.lifecycle.LiveData
import app.ble.BleUnit
import app.common.TimeConstants
import cz.drariren.wddriver.database.WDDriverDatabase
import hirondelle.date4j.DateTime

/**
 * Storage of the BLE units seen by the scanner, over the ble_units table.
 */
class BleUnitsStorage(database: WDDriverDatabase) {

    /**
     * The DAO is taken from the database once, at construction.
     */
    private val bleUnitDao = database.getBleUnitDao()

    /**
     * A null address is passed on to the DAO as it is.
     */
    suspend fun getByAddress(address: String?): BleUnit? = bleUnitDao.getUnitByAddress(address)

    fun insert(unit: BleUnit): Long = bleUnitDao.insertUnit(unit)

    fun save(unit: BleUnit): Int = bleUnitDao.updateUnit(unit)

    /**
     * Also marks the unit as seen now.
     */
    suspend fun setLoading(address: String?, loading: Boolean) =
        bleUnitDao.updateLoadingState(address, loading, DateTime.now(TimeConstants.zone))

    /**
     * Unlike setLoading, no time is passed here.
     */
    suspend fun setAllLoading(loading: Boolean) = bleUnitDao.setAllLoading(loading)

    /**
     * The units seen in the last 120 seconds.
     */
    suspend fun getAll(): List<BleUnit> = bleUnitDao.getRecentUnits()

    /**
     * The units seen in the last 120 seconds; unless showAll, only those matched to a fleet
     * vehicle (with a licence plate).
     */
    suspend fun getDevices(showAll: Boolean): List<BleUnit> =
        getAll().filter { showAll || it.carLicensePlate != null }

    /**
     * The most recently updated unit.
     */
    fun selectedUnit(): LiveData<BleUnit> = bleUnitDao.observeLatestUnit()
}
