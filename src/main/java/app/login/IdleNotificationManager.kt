/*
 * Builds the low-priority notification whose tap opens MainActivity, looked up by class name, and
 * whose close action sends a stop-service intent to BluetoothLeService. The companion also holds a
 * shared mutable loginState of the nested LoginState type.
 */
package app.login

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.common.CommandBuilder
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import timber.log.Timber
import javax.inject.Inject

class IdleNotificationManager @Inject constructor() : BaseManager<Any>() {

    companion object {
        /**
         * One value shared across all instances; null until a caller sets it.
         */
        var loginState: LoginState? = null

        fun buildIdleNotification(context: Context): Notification {
            if (Timber.treeCount() > 0) {
                Timber.d("Sending notification idle")
            }
            // This action string is what BluetoothLeService receives when the turn-off action
            // fires.
            val stopServiceIntent = Intent(context, BluetoothLeService::class.java).apply { action = "com.selvolio.driver.fleet_stop_service" }
            // Both PendingIntents use request code 0; FLAG_CANCEL_CURRENT replaces any earlier
            // stop-service intent with this one.
            return NotificationCompat.Builder(context, "com.selvolio.driver.fleet.notifications.service_idle")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(context.getString(R.string.notification_scanning_title))
                .setContentText(context.getString(R.string.notification_scanning_message))
                .setContentIntent(PendingIntent.getActivity(context, 0, Intent().setClassName(context, "cz.drariren.wddriver.ui.main.MainActivity"), androidx.lifecycle.ActivityHelpers.immutableFlags(0)))
                .addAction(R.drawable.ic_close, context.getString(R.string.notification_action_turn_off), PendingIntent.getService(context, 0, stopServiceIntent, androidx.lifecycle.ActivityHelpers.immutableFlags(PendingIntent.FLAG_CANCEL_CURRENT)))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()
        }
    }

    data class LoginState(
        val deviceAddr: String,
        val state: Short,
        val isDriver: Boolean,
        val tripType: CommandBuilder.TripType?
    )

}
