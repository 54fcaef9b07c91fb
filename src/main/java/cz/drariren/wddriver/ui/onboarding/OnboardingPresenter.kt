/*
 * Presenter for the onboarding screen: it holds the session store, passes the close-activity bus
 * to BaseActivityPresenter and reports no attached managers.
 */
package cz.drariren.wddriver.ui.onboarding

import buses.CloseActivityBus
import cz.drariren.wddriver.ui.BaseActivityPresenter
import app.login.BaseManager
import ui.onboarding.OnboardingView
import javax.inject.Inject
import session.SessionStore

class OnboardingPresenter @Inject constructor(
    val userSessionStorage: SessionStore,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<OnboardingView>(closeActivityBus) {

    override fun getAttachedManagers(): List<BaseManager<*>> =
        emptyList()
}
