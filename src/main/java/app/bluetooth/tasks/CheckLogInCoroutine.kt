package app.bluetooth.tasks

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ActivityHelpers
import app.ble.BleUnit
import app.ble.isLoggedIn
import app.common.CommandBuilder
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Exactly one unit is in reach: while the user is logged in on it the trip notification is kept;
 * else, with auto-login on, the user is logged in as the driver, or is asked to log in.
 */
class CheckLogInCoroutine(
    private val service: BluetoothLeService,
    private val unit: BleUnit
) {

    fun run(scope: CoroutineScope) {
        // Without a session user id, nothing is launched at all.
        val userId = service.userSessionStorage.getSession()?.userId?.toString() ?: return
        scope.launch(Dispatchers.Main) {
            // The unit's state is read when the coroutine runs, not when run is called.
            if (unit.isLoggedIn(userId)) {
                BluetoothLeService.showTripNotification(service, userId, unit)
            } else if (service.mainSettingsStorage.isEnabled()) {
                // A login under way marks the unit as loading; it is not sent again meanwhile.
                if (!unit.isLoading) {
                    // Auto-login always logs in as driver on a business trip; the default trip
                    // type setting is not read here.
                    service.loginDriver(unit.address, CommandBuilder.TripType.BUSINESS, false, null, null)
                }
            } else {
                val builder = NotificationCompat.Builder(service, "com.selvolio.driver.fleet.notifications.nearby_vehicles")
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(service.getString(R.string.notification_scanning_vehicle, unit.name?.takeLast(7)?.uppercase()))
                    .setContentText(service.getString(R.string.notification_scanning_multiple_vehicles_tap_to_login))
                    .setContentIntent(PendingIntent.getActivity(service, 0, Intent().setClassName(service, "cz.drariren.wddriver.ui.main.MainActivity"), ActivityHelpers.immutableFlags(0)))
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                // The id comes from the address, so each new notification for a unit replaces the
                // last one and alerts only once.
                NotificationManagerCompat.from(service).notify(unit.address.hashCode(), builder.build())
            }
        }
    }
}
