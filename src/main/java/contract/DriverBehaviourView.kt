package contract

import base.BaseView
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourLightData

/** The driver-behaviour screen as its presenter drives it. */
interface DriverBehaviourView : BaseView {

    /** Shows the four scores and the six rows, the current period against the previous one. */
    fun showData(data: DriverBehaviourLightData)

    /** Hides the spinner and shows the content. */
    fun showContent()

    /** Hides the content and shows the spinner. */
    fun showProgress()
}
