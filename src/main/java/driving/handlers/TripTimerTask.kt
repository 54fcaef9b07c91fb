/*
 * Counts timer ticks on the presenter and reports the remaining duration to the view on each tick.
 * Once the count reaches the trip duration and driver info is set, it resets the driver login.
 */
package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import java.util.TimerTask
import timber.log.Timber

class TripTimerTask(private val presenter: DrivingPresenter) : TimerTask() {
    override fun run() {
        val tick = presenter.tickCount + 1L
        presenter.tickCount = tick
        if (Timber.treeCount() > 0) {
            Timber.d("Timer tick $tick")
        }
        presenter.view?.updateRemainingTime(presenter.tripDuration.toInt() - tick.toInt())

        if (tick >= presenter.tripDuration) {
            if (presenter.driverInfo != null) {
                presenter.resetDriverLogin()
            }
        }
    }
}
