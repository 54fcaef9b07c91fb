package cz.drariren.wddriver.ui.login.personal_number

import app.login.BaseManager
import app.login.GetDriverInfoManager
import buses.CloseActivityBus
import cz.drariren.wddriver.ui.BaseActivityPresenter
import cz.drariren.wddriver.utils.isSuccess
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber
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
     * Sends the personal number to the backend and stores it as the session's SSO id. The driver
     * info of the answer is then stored through the manager, whose onComplete finishes the screen;
     * a failed call hides the loading overlay again.
     */
    fun sendPersonalNumber(personalNumber: String) {
        view?.setLoading(true)
        launch {
            try {
                val response = getDriverInfoManager.apiService.sendPersonalNumber(personalNumber)
                val driverInfo = response.body()
                if (response.isSuccess && driverInfo != null) {
                    getDriverInfoManager.sessionStorage.currentSession()?.let { session ->
                        session.ssoId = driverInfo.ssoId ?: personalNumber
                        getDriverInfoManager.sessionStorage.save(session)
                    }
                    getDriverInfoManager.getDriverInfo(driverInfo)
                } else {
                    view?.setLoading(false)
                }
            } catch (e: Exception) {
                if (Timber.treeCount() > 0) Timber.e(e, "Sending the personal number failed")
                view?.setLoading(false)
            }
        }
    }

    /**
     * The getter runs on every access. Each time it re-registers this presenter as the manager's
     * listener and sets loading, and it returns a new single-item list.
     */
    override fun getAttachedManagers(): List<BaseManager<*>> =
        listOf(getDriverInfoManager.apply {
            listener = this@PersonalNumberPromptPresenter
            loading = true
        })
}
