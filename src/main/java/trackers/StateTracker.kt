package trackers

/** The smallest shape of the constraint tracker whose state r_2's case 3 hands on. */
class StateTracker(@JvmField val currentState: Any?)
