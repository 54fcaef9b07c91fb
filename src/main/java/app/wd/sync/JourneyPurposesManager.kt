package app.wd.sync

import app.api.WdApiService
import app.login.BaseManager
import app.login.LogoutManager
import app.purpose.JourneyPurposesStorage
import session.SessionStore
import cz.drariren.wddriver.database.WDDriverDatabase
import javax.inject.Inject

/**
 * Only receives its dependencies; the database and logout manager are constructor parameters and
 * are not kept as properties.
 */
class JourneyPurposesManager @Inject constructor(
    private val wdApiService: WdApiService,
    private val userSessionStorage: SessionStore,
    private val journeyPurposesStorage: JourneyPurposesStorage,
    wdDriverDatabase: WDDriverDatabase,
    logoutManager: LogoutManager
) : BaseManager<Any>()
