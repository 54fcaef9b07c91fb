package cz.drariren.wddriver.utils

import hirondelle.date4j.DateTime
import java.util.TimeZone

/** The time now in the zone. */
fun currentDateTime(zone: TimeZone): DateTime = DateTime.now(zone)
