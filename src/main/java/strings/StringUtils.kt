package strings

/** Text helpers for the vehicle cards. */
object StringUtils {

    /** The text without surrounding white space. */
    fun sanitize(text: String): String = text.trim()

    /** Whether the text is null or has no characters. */
    fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
