package app.wd.sync

import app.api.WdApiService
import app.common.TimeConstants
import app.login.BaseManager
import app.login.LogoutManager
import app.purpose.JourneyPurposesStorage
import session.SessionStore
import cz.drariren.wddriver.database.WDDriverDatabase
import cz.drariren.wddriver.utils.isSuccess
import entities.PurposeEntity
import hirondelle.date4j.DateTime
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only receives its dependencies; the database and logout manager are constructor parameters and
 * are not kept as properties.
 */
class JourneyPurposesManager @Inject constructor(
    val wdApiService: WdApiService,
    val userSessionStorage: SessionStore,
    val journeyPurposesStorage: JourneyPurposesStorage,
    wdDriverDatabase: WDDriverDatabase,
    logoutManager: LogoutManager
) : BaseManager<Any>() {

    /**
     * Downloads the trip purposes, stores them and records the time of the update; a failed
     * download leaves the stored ones.
     */
    suspend fun updateJourneyPurposes() = withContext(Dispatchers.IO) {
        val response = wdApiService.getJourneyPurposes()
        if (response.isSuccess) {
            journeyPurposesStorage.addAll(response.body()!!.purposes.map { PurposeEntity(it.textCs, it.textEn, it.id, 0) })
            userSessionStorage.setLastUpdateTime(DateTime.now(TimeConstants.UTC))
        }
    }

    /** Counts one more use of the purpose with this id. */
    fun updateUsesCounter(id: Int) {
        launch(Dispatchers.IO) { UpdateUsesCounterCoroutine(this@JourneyPurposesManager, id).run() }
    }
}
