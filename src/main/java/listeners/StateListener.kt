package listeners

/** The smallest shape of the constraint listener that r_2's case 3 notifies. */
fun interface StateListener {
    fun onStateChanged(state: Any?)
}
