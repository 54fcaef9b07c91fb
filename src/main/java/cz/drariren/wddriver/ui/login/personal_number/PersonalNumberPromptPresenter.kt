package cz.drariren.wddriver.ui.login.personal_number

import app.login.BaseManager
import app.login.GetDriverInfoManager
import buses.CloseActivityBus
import cz.drariren.wddriver.ui.BaseActivityPresenter
import javax.inject.Inject
import ui.login.personalnumber.PersonalNumberView

class PersonalNumberPromptPresenter @Inject constructor(
    val getDriverInfoManager: GetDriverInfoManager,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<PersonalNumberView>(
    closeActivityBus
), GetDriverInfoManager.Listener {

    override fun onComplete() {
        view?.clearError()
    }

    /**
     * The getter runs on every access. Each time it re-registers this presenter as the manager's
     * listener and sets loading, and it returns a new single-item list.
     */
    override val attachedManagers: List<BaseManager<*>>
        get() = listOf(getDriverInfoManager.apply {
            value = this@PersonalNumberPromptPresenter
            loading = true
        })
}
