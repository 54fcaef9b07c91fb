/*
 * Declares the ble_units queries that BleUnitsStorage reaches through the database's unit DAO;
 * insert, update and the lookup by state block, while the others suspend or return LiveData.
 */
package app.ble.dao

import androidx.lifecycle.LiveData
import app.ble.BleUnit
import hirondelle.date4j.DateTime

/**
 * Room DAO of the ble_units table; BleUnitDao implements it.
 */
abstract class AbstractBleUnitDao {
    abstract fun insertUnit(unit: Any): Long

    abstract fun updateUnit(unit: Any): Int

    /**
     * Units updated within the last 120 seconds.
     */
    abstract suspend fun getRecentUnits(): List<BleUnit>

    abstract suspend fun getUnitByAddress(address: String?): BleUnit?

    abstract fun observeLatestUnit(): LiveData<BleUnit>

    abstract fun observeUnitByAddress(address: String): LiveData<BleUnit>

    abstract fun getUnitByLastKnownState(lastKnownState: String?): BleUnit?

    abstract suspend fun setAllLoading(loading: Boolean)

    /**
     * BleUnitsStorage.setLoading passes the current time as lastUpdated.
     */
    abstract suspend fun updateLoadingState(address: String?, loading: Boolean, lastUpdated: DateTime)
}
