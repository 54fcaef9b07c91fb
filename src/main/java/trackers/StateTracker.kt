package trackers

/** The constraint tracker whose state TwoArgRunnable's case 3 hands on. */
class StateTracker(@JvmField val currentState: Any?)
