package app.login

import buses.LoggedOutBus
import session.SessionStore
import cz.drariren.wddriver.database.WDDriverDatabase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogoutManager @Inject constructor(
    private val database: WDDriverDatabase,
    private val userSessionStorage: SessionStore,
    private val loggedOutBus: LoggedOutBus
) : BaseManager<Any>() {

    /**
     * Runs on the IO dispatcher because clearing the session and all database tables blocks.
     */
    fun logout() {
        launch(Dispatchers.IO) {
            // Posts the logged-out event once the session is cleared, so its observers find it gone.
            userSessionStorage.clear()
            loggedOutBus.post(Unit)
            database.clearAllTables()
        }
    }
}
