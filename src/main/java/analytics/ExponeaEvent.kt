package analytics

/**
 * One analytics event: its type, the time it happened in seconds since the epoch, and its
 * properties.
 */
class ExponeaEvent(
    val type: String,
    val timestamp: Double,
    val properties: HashMap<String, Any?>
)
