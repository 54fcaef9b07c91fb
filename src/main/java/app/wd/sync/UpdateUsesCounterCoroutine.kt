package app.wd.sync

class UpdateUsesCounterCoroutine(
    private val manager: JourneyPurposesManager,
    private val numberOfUses: Int
) {

    fun run() {
        // Overwrites the stored count with the given value rather than adding to it.
        manager.journeyPurposesStorage.saveNumberOfUses(numberOfUses)
    }
}
