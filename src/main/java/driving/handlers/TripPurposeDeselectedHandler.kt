package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import timber.log.Timber

/** Handles deselection of the trip purpose on the driving screen. */
class TripPurposeDeselectedHandler(private val presenter: DrivingPresenter) : (Int?) -> Unit {

    override fun invoke(id: Int?) {
        if (Timber.treeCount() > 0) {
            Timber.d("OnTripPurposeSelected")
        }

        val state = presenter.session
        // The selection is cleared before the login, which sends the session's trip type or the
        // default one.
        state.purposeId = null

        presenter.lastPurposeChange = System.currentTimeMillis()
        presenter.view?.showSending()

        val bleService = presenter.bleService
        if (bleService != null) {
            // Zero is sent as the purpose id here, not null.
            bleService.loginDriver(presenter.deviceAddress,
                presenter.session.tripType
                    ?: presenter.preferences.defaultTripType(),
                true,
                0,
                null)
        }
    }
}
