package model

import hirondelle.date4j.DateTime

/**
 * One start or stop event of the BLE service, a row of the ble_service_log table (Room entity
 * cz.drariren.wddriver.model.BleServiceLog). hour and date are the time formatted as
 * "DD-MM-YYYY hh:00" and "DD-MM-YYYY"; instance names the service object that logged it.
 */
class BleServiceLogEntry(
    @JvmField val time: DateTime,
    @JvmField val hour: String,
    @JvmField val date: String,
    @JvmField val instance: String,
    @JvmField val event: String?,
)
