package cz.drariren.wddriver.utils

import app.common.TimeConstants
import hirondelle.date4j.DateTime
import java.util.TimeZone

/** The time now in the zone. */
fun currentDateTime(zone: TimeZone): DateTime = DateTime.now(zone)

/** Milliseconds since the epoch, the time read in the app's zone. */
fun DateTime.toEpochMillis(): Long = getMilliseconds(TimeConstants.zone)
