package text

/** Hex digits as the debug console prints them: at least four, zero-padded. */
object StringFormatting {
    /**
     * Example: "1f" becomes "001f". Four or more digits stay as they are.
     */
    fun format(hex: String): String = hex.padStart(4, '0')
}
