package text

/** The text helper the session-id mappers call: gives the value as it is. */
object TextHelper {
    /**
     * Null stays null. No trimming or case change is done.
     */
    @JvmStatic fun unchanged(value: String?): String? = value
}
