package driving.handlers

import app.common.Trip.TripType
import cz.drariren.wddriver.ui.driving.DrivingPresenter
import logging.AppLogger

/** Handles deselection of the trip purpose on the driving screen. */
class TripPurposeDeselectedHandler(private val presenter: DrivingPresenter) : (Int?) -> Unit {

    override fun invoke(id: Int?) {
        if (AppLogger.loggerCount() > 0) {
            AppLogger.debug("OnTripPurposeSelected")
        }

        val state = presenter.purposeState
        // The selection is cleared before the login, so the trip type always falls back to the
        // stored one.
        state.selectedId = null

        presenter.lastPurposeChange = System.currentTimeMillis()
        presenter.view?.hideTripPurposes()

        val bleService = presenter.bleService
        if (bleService != null) {
            // Zero is sent as the purpose id here, not null.
            bleService.loginDriver(presenter.userLogin,
                state.selected?.let { TripType.fromId(it.purposeId) }
                    ?: presenter.tripTypeStorage.getTripType(),
                true,
                0,
                null)
        }
    }
}
