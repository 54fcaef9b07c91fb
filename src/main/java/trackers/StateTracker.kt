package trackers

/** A constraint tracker and its current state. */
class StateTracker(@JvmField val currentState: Any?)
