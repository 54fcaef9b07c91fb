package app.wd.sync

import app.common.TimeConstants
import hirondelle.date4j.DateTime

class ObserveJourneyPurposesCoroutine(private val manager: JourneyPurposesManager) {

    suspend fun run() {
        val lastUpdateTime = manager.userSessionStorage.getLastUpdateTime()
        val threshold = DateTime.now(TimeConstants.UTC).minusDays(1)
        // Update only when the last update is not newer than the threshold
        val isRecent = (lastUpdateTime >= threshold && lastUpdateTime != threshold)
        if (!isRecent) {
            manager.updateJourneyPurposes()
        }
    }
}
