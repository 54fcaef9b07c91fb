package driving.handlers

import app.common.Trip.TripType
import cz.drariren.wddriver.ui.driving.DrivingPresenter
import logging.AppLogger

/** Handles selection of a trip purpose on the driving screen. */
class TripPurposeSelectedHandler(private val presenter: DrivingPresenter) : (Int?) -> Unit {

    override fun invoke(id: Int?) {
        val state = presenter.purposeState
        if (presenter.isPurposeSelectionEnabled) {
            // The count check skips building and sending the debug message when no logger is
            // registered.
            if (AppLogger.loggerCount() > 0) {
                AppLogger.debug("OnTripPurposeSelected")
            }

            // The selected id is stored before the login, so the login below reads the new
            // selection.
            state.selectedId = id

            // Update trip purpose usage counter
            if (id != null) {
                presenter.journeyPurposesManager.updateUsesCounter(id)
            }

            presenter.lastPurposeChange = System.currentTimeMillis()
            presenter.view?.hideTripPurposes()

            // Log in again with the selected purpose and the trip type
            val bleService = presenter.bleService
            if (bleService != null) {
                // The trip type comes from the selected purpose and falls back to the stored trip
                // type when nothing is selected.
                bleService.loginDriver(presenter.userLogin,
                    state.selected?.let { TripType.fromId(it.purposeId) }
                        ?: presenter.tripTypeStorage.getTripType(),
                    true,
                    state.selectedId,
                    null)
            }
        }
    }
}
