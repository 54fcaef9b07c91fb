package app.wd.sync

class UpdateUsesCounterCoroutine(
    private val manager: JourneyPurposesManager,
    private val purposeId: Int
) {

    fun run() {
        // Adds one to the stored count of this purpose.
        manager.journeyPurposesStorage.saveNumberOfUses(purposeId)
    }
}
