package driving.handlers

import cz.drariren.wddriver.ui.driving.DrivingPresenter
import java.util.TimerTask

/**
 * Timer task that updates the presenter's state.
 *
 * @param presenter The driving presenter to update.
 */
class PresenterUpdateTask(
    private val presenter: DrivingPresenter
) : TimerTask() {

    /**
     * This runs on the timer's thread, not the main thread.
     */
    override fun run() {
        presenter.updateState()
    }
}
