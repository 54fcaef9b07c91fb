package base

/** What every presenter can ask of its screen. */
interface BaseView {
    /**
     * Presenters call this to end their screen; each view decides how.
     */
    fun close()
}
