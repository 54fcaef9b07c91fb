package ble

import hirondelle.date4j.DateTime

/**
 * The BLE test statistics: commands sent, answered and failed since startedAt.
 */
class BleTestStats(
    val repeatInfo: Int,
    val startedAt: DateTime,
    var sentCount: Int = 0,
    var successCount: Int = 0,
    var failedCount: Int = 0,
)
