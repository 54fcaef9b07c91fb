package app.purpose

import androidx.lifecycle.LiveData
import cz.drariren.wddriver.database.WDDriverDatabase
import entities.PurposeEntity

/**
 * Storage of the journey purposes, over the joruney_purpose table.
 */
class JourneyPurposesStorage(database: WDDriverDatabase) {

    /**
     * The DAO is taken once, at construction. The use counts raised by saveNumberOfUses decide the
     * order of getAll.
     */
    private val purposeDao = database.getJourneyPurposeDao()

    /**
     * Counts one more use of the purpose with this id.
     */
    fun saveNumberOfUses(purposeId: Int) = purposeDao.incrementUses(purposeId)

    /**
     * Stores downloaded purposes; a purpose with a stored id replaces it.
     */
    fun addAll(purposes: List<PurposeEntity>) = purposeDao.insert(purposes)

    /**
     * Most used first.
     */
    fun getAll(): LiveData<List<PurposeEntity>> = purposeDao.getAllPurposes()
}
