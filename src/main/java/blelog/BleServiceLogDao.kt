package blelog

import androidx.lifecycle.LiveData
import model.BleServiceLogEntry

/**
 * Room DAO of the ble_service_log table; BleServiceLogDaoImpl implements it.
 */
interface BleServiceLogDao {
    /**
     * The insert replaces any stored entry with the same time, since bsl_time is the key.
     */
    fun insert(entry: BleServiceLogEntry)

    /**
     * Every entry, oldest first; emits again whenever the table changes.
     */
    fun observeAll(): LiveData<List<BleServiceLogEntry>>

    /**
     * Deletes the entries whose time in epoch milliseconds is below the given one.
     */
    fun deleteOlderThan(millis: Long)
}
