/*
 * Declares the screen operations that the driving presenter and the handlers in this package call,
 * none returning a value.
 */
package driving.handlers

import base.BaseView
import app.common.CommandBuilder.TripType
import model.PurposeItem

/**
 * View contract of the driving screen.
 */
interface DrivingView : BaseView {

    fun showNewDriverDialog()
    fun closeDialog()
    fun showDriverAlreadyLoggedDialog()
    /**
     * TripTimerTask passes the trip duration minus the tick count on each tick. For example, a
     * duration of 60 gives 59 on the first tick.
     */
    fun updateRemainingTime(seconds: Int)

    fun showInfoText(textRes: Int)
    fun showStatusIcon(icon: Int)

    fun showLoading()

    fun setTripPurposes(purposes: List<PurposeItem>)
    /**
     * Both trip-purpose handlers call this before they ask the BLE service to log in again.
     */
    fun showSending()
    fun showSwitchToDrivingDialog()

    fun hideLoading()
    fun showDriverInfo(driverName: String?, code: String?)

    fun showJourneyList(purposes: List<PurposeItem>)

    fun showEmptyState()

    fun finishWithAddress(message: String)

    fun setButtonEnabled(enabled: Boolean)

    fun showConnectionError()

    fun onPurposesLoaded()

    fun showRole(isPassenger: Boolean)

    fun showPurposeType(type: TripType)

    fun resetPurposeSelection()
}
