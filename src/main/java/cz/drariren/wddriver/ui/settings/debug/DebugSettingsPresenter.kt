/*
 * Presenter for the debug settings screen, typed to a DismissibleScreen view. Injection hands it
 * the main and debug settings stores, the app, the session store and the logged-out bus, all
 * exposed as public fields. It attaches no managers.
 */
package cz.drariren.wddriver.ui.settings.debug

import buses.LoggedOutBus
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.BaseFragmentPresenter
import debug.settings.DismissibleScreen
import debugsettings.DebugSettingsStorage
import javax.inject.Inject
import app.settings.MainSettingsStorage
import app.login.BaseManager
import session.SessionStore

class DebugSettingsPresenter
@Inject constructor(
    val mainSettingsStorage: MainSettingsStorage,
    val debugSettingsStorage: DebugSettingsStorage,
    val app: App,
    val userSessionStorage: SessionStore,
    val userLoggedOutBus: LoggedOutBus
    ) : BaseFragmentPresenter<DismissibleScreen>() {

    override fun getAttachedManagers(): List<BaseManager<*>> {
        return emptyList()
    }
}
