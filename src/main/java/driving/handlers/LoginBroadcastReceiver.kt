/*
 * Routes broadcasts by their action. A driver or passenger login result is logged, and a failed
 * login of either role resets the driver login through the presenter. A successful logout notifies
 * the presenter, while a failed one is only logged. The unit-response action only reads its extra.
 * Logging is skipped when no Timber tree is planted.
 */
package driving.handlers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.drariren.wddriver.ui.driving.DrivingPresenter
import timber.log.Timber

/**
 * Receives login, logout and unit-response broadcasts for the driving presenter.
 *
 * Logs per-role login success/failure and resets the driver login when a login fails.
 */
class LoginBroadcastReceiver(private val presenter: DrivingPresenter) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored, and an unrecognised action matches no branch and has no
        // effect.
        if (intent == null) return
        when (intent.action) {
            "com.selvolio.driver.fleet_driver_login" -> {
                if (intent.getBooleanExtra("com.selvolio.driver.fleet_user_login_success", false)) {
                    // Because of the !!, a success broadcast without the device address extra
                    // throws a NullPointerException.
                    val address = intent.getStringExtra("com.selvolio.driver.fleet_device_address")!!
                    val msg = "Driver login success $address"
                    if (Timber.treeCount() > 0) {
                        Timber.d(msg)
                    }
                } else {
                    // If the status extra is missing, -1 is logged instead.
                    val status = intent.getIntExtra("com.selvolio.driver.fleet_ble_status", -1)
                    val msg = "Driver login error $status"
                    if (Timber.treeCount() > 0) {
                        Timber.d(msg)
                    }
                    presenter.resetDriverLogin()
                }
            }
            "com.selvolio.driver.fleet_passenger_login" -> {
                if (intent.getBooleanExtra("com.selvolio.driver.fleet_user_login_success", false)) {
                    val address = intent.getStringExtra("com.selvolio.driver.fleet_device_address")!!
                    val msg = "Passenger login success $address"
                    if (Timber.treeCount() > 0) {
                        Timber.d(msg)
                    }
                } else {
                    val status = intent.getIntExtra("com.selvolio.driver.fleet_ble_status", -1)
                    val msg = "Passenger login error $status"
                    if (Timber.treeCount() > 0) {
                        Timber.d(msg)
                    }
                    // A failed passenger login calls the same resetDriverLogin as a failed driver
                    // login.
                    presenter.resetDriverLogin()
                }
            }
            "com.selvolio.driver.fleet_user_logout" -> {
                // Logout reuses the login success extra, and only a successful logout reaches the
                // presenter.
                if (intent.getBooleanExtra("com.selvolio.driver.fleet_user_login_success", false)) {
                    presenter.onUserLoggedOut()
                } else {
                    val status = intent.getIntExtra("com.selvolio.driver.fleet_ble_status", -1)
                    val msg = "User logout error $status"
                    if (Timber.treeCount() > 0) {
                        Timber.d(msg)
                    }
                }
            }
            "com.selvolio.driver.fleet_unit_response" -> {
                // The response is read and discarded, and the !! throws when the extra is absent.
                intent.getStringExtra("com.selvolio.driver.fleet_extra_response")!!
            }
        }
    }
}
