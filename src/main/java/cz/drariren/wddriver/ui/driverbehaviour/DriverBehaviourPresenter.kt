package cz.drariren.wddriver.ui.driverbehaviour

import manager.DriverBehaviourLightManager

import app.login.BaseManager

import cz.drariren.wddriver.ui.BaseActivityPresenter

import javax.inject.Inject

import buses.CloseActivityBus

import kotlinx.coroutines.Job

import contract.DriverBehaviourView

class DriverBehaviourPresenter @Inject constructor(
    val driverBehaviourLightManager: DriverBehaviourLightManager,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<DriverBehaviourView>(closeActivityBus) {

    /**
     * Set and cancelled by the activity on every start, and null until the first start.
     */
    var job: Job? = null

    /**
     * No managers are attached here.
     */
    override fun getAttachedManagers2(): List<BaseManager<*>> = emptyList()
}
