package listeners

/** The constraint listener that TwoArgRunnable's case 3 notifies. */
fun interface StateListener {
    fun onStateChanged(state: Any?)
}
