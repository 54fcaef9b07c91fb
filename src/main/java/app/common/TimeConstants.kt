package app.common

import java.util.Locale
import java.util.TimeZone

class TimeConstants {
    companion object {
        /**
         * For date4j's DateTime.format, where hh is the hour of the 24-hour clock.
         */
        val TIME_FORMAT = "hh:mm:ss"
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
        val PRAGUE: TimeZone = TimeZone.getTimeZone("Europe/Prague")
        val LOCALE_CZ = Locale("cs")
        /**
         * Zone of the stored times: the database keeps epoch milliseconds of times taken in this
         * zone, and the freshness checks compare them with now(UTC).
         */
        val zone: TimeZone = UTC
    }
}
