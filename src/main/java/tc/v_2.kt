package tc

/** The smallest shape of the text helper the session-id mappers call: the value as it is. */
object v_2 {
    @JvmStatic fun d(value: String?): String? = value
}
