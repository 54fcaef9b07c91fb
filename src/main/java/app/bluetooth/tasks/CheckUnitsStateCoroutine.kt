/*
 * Decides how the Bluetooth service reacts to a batch of scanned units. With no current journey it
 * resets login. With a journey, it shows a trip notification for the first unit that matches the
 * journey and is in neither state 0 nor 1. Otherwise it keeps only units with a strong signal and
 * picks one of three outcomes. If none remain it resets login. If exactly one remains it starts a
 * login check. If several remain it posts a multiple-vehicles notification, but only when their
 * address set differs from the one stored. `service.deviceAddresses` is shared state across runs
 * and remembers the last announced set, so repeated scans of the same units do not post again.
 */
package app.bluetooth.tasks

import app.login.IdleNotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.text.SpannableStringBuilder
import androidx.lifecycle.ActivityHelpers
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import app.ble.BleUnit
import app.ble.hasState
import app.ble.matches
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import androidx.core.app.NotificationManagerCompat

/**
 * Holds one snapshot of scanned units, and each call to run makes a single decision over that
 * snapshot.
 */
class CheckUnitsStateCoroutine (
    private val service: BluetoothLeService,
    private val units: List<BleUnit>
) {

    /**
     * Each branch only launches work in the given scope or the service and then returns, so run
     * never waits for a notification, a reset or a login check to finish.
     */
    fun run (scope: CoroutineScope) {
        service.apply {

            val journey = userSessionStorage.currentJourney()
            if (journey == null) {
                // no active journey, reset login if needed
                scope.launch(Dispatchers.Main) {
                    service.resetLoginIfNeeded()
                }
                // Returning here means the units are not looked at at all while no journey is
                // active.
                return
            }

            // journey is active - notify about the first unit matching it that is not in state 0 or 1
            var userJourneyAvailable = false
            for (unit in units) {
                unit.apply {
                    // Units are checked in list order, and the return after the launch stops the
                    // loop, so at most one trip notification is posted per run.
                    if (matches(journey.unitId) && !hasState(0) && !hasState(1)) {
                        userJourneyAvailable = true
                        scope.launch(Dispatchers.Main) {
                            BluetoothLeService.showTripNotification(service, journey.unitId, unit)
                        }
                        return
                    }
                }
            }

            if (!userJourneyAvailable) {
                // no unit matches the active journey

                // units in range that are not in state 0 or 4
                val devices = units.filter { (it.rssi ?: -100) > -70 && !it.hasState(0) && !it.hasState(4) }

                // singleOrNull gives null both for an empty list and for two or more units, so the
                // size check below tells those two cases apart.
                with(devices.singleOrNull()) {
                    if (this == null) {

                        // not exactly one unit in range
                        if (devices.size > 1) {
                            // there's more than one device found

                            scope.launch(Dispatchers.Main) {
                                BluetoothLeService.Shared.apply {
                                    // The sets are compared in both directions, so order and
                                    // duplicate addresses do not count. For example, a stored [A,
                                    // B] and a new {B, A} are equal, and no notification is
                                    // posted.
                                    devices.map { it.address }.toSet().let { addresses ->
                                        if (!service.deviceAddresses.containsAll(addresses) || !addresses.containsAll(service.deviceAddresses)) {

                                            // set of units in range changed
                                            service.deviceAddresses = addresses.toList()

                                            IdleNotificationManager.apply {
                                                if (Timber.treeCount() > 0) {
                                                    Timber.d("Sending notification multiple vehicles available")
                                                }

                                                Builder(service, "com.selvolio.driver.fleet.notifications.nearby_vehicles").apply {
                                                    val shutDownIntent = Intent(service, BluetoothLeService::class.java).apply {
                                                        // The close action sends this intent straight back
                                                        // to BluetoothLeService through getService rather
                                                        // than opening a screen.
                                                        action = "com.selvolio.driver.fleet_stop_service"
                                                    }

                                                    setSmallIcon(R.drawable.ic_stat_name)
                                                    setContentTitle(service.getString(R.string.notification_scanning_multiple_vehicles))
                                                    val bigTextStyle = BigTextStyle()
                                                    SpannableStringBuilder().run {
                                                        // Each device gets its own line holding the last
                                                        // seven characters of its name in upper case, so
                                                        // "car-abc1234" becomes "Vehicle ABC1234". A null
                                                        // name shows as "Vehicle null".
                                                        append(devices.joinToString(separator = "\n", postfix = "\n",
                                                            transform = { "Vehicle ${it.name?.takeLast(7)?.uppercase()}" }))
                                                        append(service.getString(R.string.notification_scanning_multiple_vehicles_tap_to_login))
                                                        // The expanded text is cut to the notification's
                                                        // length limit by bigText, while the collapsed text
                                                        // is one comma-joined line ending in a full stop.
                                                        bigTextStyle.bigText(toString())
                                                        setContentText(devices.joinToString(separator = ", ", postfix = ". ",
                                                            transform = { "Vehicle ${it.name?.takeLast(7)?.uppercase()}" }) + service.getString(R.string.notification_scanning_multiple_vehicles_tap_to_login) + ".")
                                                    }
                                                    setStyle(bigTextStyle)
                                                    // Tapping the notification body opens the main
                                                    // activity, which is addressed by class name with
                                                    // request code 0.
                                                    setContentIntent(PendingIntent.getActivity(service, 0, Intent().setClassName(service, "cz.drariren.wddriver.ui.main.MainActivity"), ActivityHelpers.immutableFlags(0)))
                                                    addAction(R.drawable.ic_close, getString(R.string.notification_action_turn_off),
                                                        PendingIntent.getService(service, 0, shutDownIntent, ActivityHelpers.immutableFlags(PendingIntent.FLAG_CANCEL_CURRENT)))
                                                    setPriority(NotificationCompat.PRIORITY_HIGH)
                                                    // A fixed id of its own (not the foreground
                                                    // notification's 1), so each new list replaces the
                                                    // previous multiple-vehicles notification instead of
                                                    // stacking.
                                                    NotificationManagerCompat.from(service).notify(BluetoothLeService.MULTIPLE_VEHICLES_NOTIFICATION_ID, build())
                                                }
                                            }

                                        }
                                    }

                                }
                            }

                        } else {
                            // When no unit is in range, the stored set is emptied. A later scan
                            // that finds several units then counts as a change and posts the list
                            // again.
                            scope.launch(Dispatchers.Main) {
                                service.resetLoginIfNeeded()
                            }
                            service.deviceAddresses = mutableListOf()
                        }

                    } else {
                        // Exactly one unit is in range. The login check for that unit
                        // (`this@with`) runs on the IO dispatcher in the service's own scope, not
                        // in the caller's scope.
                        service.launch(Dispatchers.IO) {
                            CheckLogInCoroutine(service, this@with).run(this)
                        }
                        // A non-empty stored set means a multiple-vehicles list was announced
                        // before. Login is cleared and the set emptied, so this happens only once
                        // while a single unit stays in range.
                        if (service.deviceAddresses.isNotEmpty()) {
                            scope.launch(Dispatchers.Main) {
                                service.clearLoginAndNotify()
                            }
                            service.deviceAddresses = mutableListOf()
                        }
                    }
                }
            }
        }
    }
}
