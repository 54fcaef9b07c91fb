package driving.handlers

import app.common.TimeConstants
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.ui.driving.DrivingPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import hirondelle.date4j.DateTime

/**
 * Coroutine that runs after journey purposes are loaded.
 *
 * On the main thread it looks up the outdated-purposes message when the update time
 * is not after the next day, and then notifies the view that purposes have loaded.
 */
suspend fun runJourneyPurposesCoroutine(presenter: DrivingPresenter) {
    // The update time is read before switching to the main thread.
    val updateTime = presenter.sessionStore.getLastUpdateTime()

    withContext(Dispatchers.Main) {
        // When the view is gone, neither the lookup nor the loaded notification happens.
        val view = presenter.view ?: return@withContext
        val currentDatePlus24 = DateTime.now(TimeConstants.UTC).plusDays(1)

        // The message is looked up but not shown
        if (updateTime < currentDatePlus24 || updateTime == currentDatePlus24) {
            presenter.context.getString(R.string.trip_purposes_outdated_error)
        }
        view.onPurposesLoaded()
    }
}
