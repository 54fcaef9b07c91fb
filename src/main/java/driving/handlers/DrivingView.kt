package driving.handlers

import base.BaseView
import purposes.TripPurposeItem

/**
 * View contract of the driving screen.
 */
interface DrivingView : BaseView {

    fun showTripStart()
    fun showTripEnd()
    fun resetLogin()
    fun setProgressVisible(visible: Boolean)
    /**
     * Callers can pass negative values once the trip time is over.
     */
    fun updateRemainingTime(seconds: Int)

    fun showSpeed(speed: Int)
    fun showStatusIcon(icon: Int)

    fun showLoading()

    fun setTripPurposes(purposes: List<TripPurposeItem>)
    fun hideTripPurposes()
    fun showTripDetails()
    fun setSelectedTripPurpose(item: TripPurposeItem.Selected)

    fun hideLoading()
    fun showDriverInfo(driverName: String?, code: String?)

    fun showJourneyList(purposes: ArrayList<*>)

    fun showEmptyState()

    fun showMessage(message: String)

    fun setButtonEnabled(enabled: Boolean)

    fun clearTripFields()

    /**
     * Called on the main thread by the journey purposes coroutine.
     */
    fun onPurposesLoaded()
}
