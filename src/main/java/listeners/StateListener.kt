package listeners

/** A constraint listener, told the tracker's new state. */
fun interface StateListener {
    /**
     * The state is untyped, so each listener casts it as it needs.
     */
    fun onStateChanged(state: Any?)
}
