package converters

import app.common.TimeConstants
import hirondelle.date4j.DateTime

/**
 * Stores times as epoch milliseconds, read and written in TimeConstants.zone.
 */
class TimeConverter {
    companion object {
        @JvmStatic
        fun toMillis(time: DateTime): Long = time.getMilliseconds(TimeConstants.zone)

        @JvmStatic
        fun toTime(millis: Long): DateTime = DateTime.forInstant(millis, TimeConstants.zone)
    }
}
