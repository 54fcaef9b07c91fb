package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import timber.log.Timber

/** Handles selection of a trip purpose on the driving screen. */
class TripPurposeSelectedHandler(private val presenter: DrivingPresenter) : (Int?) -> Unit {

    override fun invoke(id: Int?) {
        val state = presenter.session
        if (presenter.isPurposeSelectionEnabled) {
            // The count check skips building and sending the debug message when no logger is
            // registered.
            if (Timber.treeCount() > 0) {
                Timber.d("OnTripPurposeSelected")
            }

            // The selected id is stored before the login, so the login below reads the new
            // selection.
            state.purposeId = id

            // Update trip purpose usage counter
            if (id != null) {
                presenter.journeyPurposesManager.updateUsesCounter(id)
            }

            presenter.lastPurposeChange = System.currentTimeMillis()
            presenter.view?.showSending()

            // Log in again with the selected purpose and the trip type
            val bleService = presenter.bleService
            if (bleService != null) {
                // The trip type is the session's and falls back to the default trip type when none
                // is chosen.
                bleService.loginDriver(presenter.deviceAddress,
                    presenter.session.tripType
                        ?: presenter.preferences.defaultTripType(),
                    true,
                    state.purposeId,
                    null)
            }
        }
    }
}
