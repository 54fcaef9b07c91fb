package app.purpose

import androidx.lifecycle.LiveData
import entities.PurposeEntity

/**
 * Room DAO of the joruney_purpose table; PurposeDaoImpl implements it.
 */
interface PurposeDao {
    fun insert(purposes: List<PurposeEntity>)

    /**
     * Adds one to the use count of the purpose with id jpId.
     */
    fun incrementUses(jpId: Int)

    /**
     * Most used first.
     */
    fun getAllPurposes(): LiveData<List<PurposeEntity>>
}
