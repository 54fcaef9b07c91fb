/*
 * Links the behaviour-light manager to the screen: when asked for its managers, it registers
 * itself as the manager's listener and turns each callback into view calls. Loaded data fills the
 * view and then reveals it, while logout and errors both close the screen. The job field holds the
 * load that the activity starts and cancels.
 */
package cz.drariren.wddriver.ui.driverbehaviour

import manager.DriverBehaviourLightManager

import app.login.BaseManager

import cz.drariren.wddriver.ui.BaseActivityPresenter

import javax.inject.Inject

import buses.CloseActivityBus

import kotlinx.coroutines.Job

import contract.DriverBehaviourView

import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourLightData

class DriverBehaviourPresenter @Inject constructor(
    val driverBehaviourLightManager: DriverBehaviourLightManager,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<DriverBehaviourView>(closeActivityBus), DriverBehaviourLightManager.Listener {

    /**
     * Set and cancelled by the activity in onStart.
     */
    var job: Job? = null

    /**
     * Registers this presenter as the manager's listener and marks it loading, so the loaded score
     * reaches this screen.
     */
    override fun getAttachedManagers(): List<BaseManager<*>> {
        driverBehaviourLightManager.listener = this
        driverBehaviourLightManager.loading = true
        return listOf(driverBehaviourLightManager)
    }

    override fun onDriverBehaviourLoaded(data: DriverBehaviourLightData) {
        // Data is filled in before showContent fades the layout in; both calls are skipped when no
        // view is attached.
        view?.showData(data)
        view?.showContent()
    }

    // The manager has already logged out.
    override fun onLogout() {
        view?.close()
    }

    override fun onError(e: Throwable?) {
        // Any error closes the screen the same way as logout, and no message is shown here.
        view?.close()
    }
}
