package blelog

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import converters.TimeConverter
import cz.drariren.wddriver.database.WDDriverDatabase
import hirondelle.date4j.DateTime
import model.BleServiceLogEntry

/**
 * Log of the BLE service's starts and stops, over the ble_service_log table.
 */
class BleServiceLogStorage(database: WDDriverDatabase) {

    /**
     * The DAO that add, getLiveData and deleteOlderThan all share, taken once from the database.
     */
    private val bleServiceLogDao = database.getBleServiceLogDao()

    fun add(entry: BleServiceLogEntry) = bleServiceLogDao.insert(entry)

    /**
     * How often the system restarts the service: the number of service instances that logged per
     * hour, averaged over the hours that have entries; null while the log is empty. A service
     * left running logs one instance, so a high value means it is being killed.
     */
    fun getLiveData(): LiveData<Double?> = bleServiceLogDao.observeAll().map { entries ->
        entries.groupBy { it.hour }
            .map { (_, hourEntries) -> hourEntries.map { it.instance }.distinct().size }
            .average()
            .takeIf { !it.isNaN() }
    }

    /**
     * The cutoff goes to the DAO as epoch milliseconds in TimeConstants.zone, the same way
     * TimeConverter stores times, so entries before it are removed.
     */
    fun deleteOlderThan(time: DateTime) = bleServiceLogDao.deleteOlderThan(TimeConverter.toMillis(time))
}
