/*
 * Runs one UI step on the driving screen, picked by the action code. The steps are finishing the
 * screen through ActivityHelpers, showing a role-conflict or switch-to-driving dialog, dismissing
 * the current dialog, locking or unlocking the trip controls, or showing the sending or
 * connection-error text. Any other code shows a sign-out confirmation. The activity.paused flag
 * pairs DEACTIVATE_UI with ACTIVATE_UI, so each acts only when the state actually changes. Other
 * classes can use only SESSION_IN_BACKGROUND and SIGN_OUT.
 */
package driving.handlers

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.R as AppR
import cz.drariren.wddriver.managers.bluetooth.BluetoothCryptoManager
import cz.drariren.wddriver.ui.driving.DrivingActivity
import kotlinx.coroutines.launch

/**
 * [Runnable] which can run different pre-make UI tasks
 */

class DrivingDialogRunnable(
	private val activity: DrivingActivity,
	private val action: Int
) : Runnable
{

	companion object
	{
		private const val CLOSE = 0
		private const val DRIVER_RELOGIN = 1
		private const val DISMISS = 2
		private const val DEACTIVATE_UI = 4
		private const val ACTIVATE_UI = 3
		private const val DRIVER_ALREADY_LOGGED = 5
		private const val SWITCH_TO_DRIVING = 6
		private const val SHOW_SENDING = 7
		private const val SHOW_CONNECTION_ERROR = 8
		const val SESSION_IN_BACKGROUND = 9
		const val SIGN_OUT = 10
	}

	override fun run()
	{
		when (action)
		{

			CLOSE -> androidx.lifecycle.ActivityHelpers.finishScreen(activity, null, 3)

			DRIVER_RELOGIN ->
			{
				// cancelable(false) means the user must pick driver or passenger; the
				// DrivingActivity listeners handle each choice.
				val alertDialog = MaterialDialog(activity).apply {
					title(R.string.activity_driving_collision_new_driver_logged)
					message(R.string.activity_driving_collision_new_driver_logged_desc)
					positiveButton(R.string.notification_action_driver, click = DrivingActivity.DriverYesListener(activity))
					negativeButton(R.string.notification_action_passenger, click = DrivingActivity.DriverNoListener(activity))
					cancelable(false)
				}

				// Loading is hidden before the dialog appears, and the dialog is kept in
				// activity.dialog so a later DISMISS can close it.
				activity.hideLoading()
				activity.dialog = alertDialog

				alertDialog.show()
			}

			DRIVER_ALREADY_LOGGED ->
			{
				val alertDialog = MaterialDialog(activity).apply {
					title(R.string.activity_driving_collision_driver_already_logged_title)
					message(R.string.activity_driving_collision_driver_already_logged_desc)
					positiveButton(R.string.notification_action_driver, click = DrivingActivity.AlreadyLoggedYesListener(activity))
					negativeButton(R.string.notification_action_passenger, click = DrivingActivity.AlreadyLoggedNoListener(activity))
					cancelable(false)
				}

				activity.hideLoading()
				activity.dialog = alertDialog

				alertDialog.show()
			}

			SWITCH_TO_DRIVING ->
			{
				val alertDialog = MaterialDialog(activity).apply {
					title(R.string.activity_driving_switch_to_driving)
					message(R.string.activity_driving_switch_to_driving_message)
					positiveButton(R.string.dialog_yes, click = DrivingActivity.ConfirmStartListener(activity))
					negativeButton(R.string.dialog_no, click = DrivingActivity.DismissDialogListener)
					cancelable(true)
				}

				activity.hideLoading()
				activity.dialog = alertDialog

				alertDialog.show()
			}

			DISMISS ->
			{
				// Only a dialog that is showing is dismissed, and its notifications are cancelled
				// with it. The reference is then cleared, so a second DISMISS does nothing.
				if (activity.dialog?.isShowing == true)
				{
					activity.dialog?.apply {
						dismiss()
						activity.cancelNotifications()
					}
					activity.dialog = null
				}
			}

			DEACTIVATE_UI ->
			{
				// A second DEACTIVATE_UI while already paused changes nothing.
				if (!activity.paused)
				{
					activity.paused = true
					// DrivingUiRunnable in mode 2 with true disables both trip buttons.
					activity.runOnUiThread(DrivingUiRunnable(activity, true, 2))
					activity.findViewById<FrameLayout>(AppR.id.car_info).isEnabled = false
					activity.findViewById<ImageView>(AppR.id.icon).isEnabled = false
					activity.findViewById<TextView>(AppR.id.trip_business).isEnabled = false
					activity.findViewById<TextView>(AppR.id.trip_private).isEnabled = false
				}
			}

			ACTIVATE_UI ->
			{
				if (activity.paused)
				{
					activity.paused = false
					// DrivingUiRunnable in mode 2 with false enables the trip buttons only for a
					// driver.
					activity.runOnUiThread(DrivingUiRunnable(activity, false, 2))
					activity.findViewById<ImageView>(AppR.id.icon).isEnabled = true
					activity.findViewById<FrameLayout>(AppR.id.car_info).isEnabled = true
					activity.findViewById<TextView>(AppR.id.trip_business).isEnabled = true
					activity.findViewById<TextView>(AppR.id.trip_private).isEnabled = true

					// After unlocking, a snackbar reports that logging finished, and the role
					// views are redrawn from the presenter's login state.
					activity.showInfoText(R.string.activity_driving_logging_finished_snackbar)
					DrivingActivity.updateRoleViews(
						activity,
						false,
						activity.presenter.isLoggedIn
					)
				}
			}

			SHOW_SENDING ->
			{
				// Paused as by DEACTIVATE_UI, so the unit's answer (ACTIVATE_UI) enables the controls again.
				activity.paused = true
				activity.runOnUiThread(DrivingUiRunnable(activity, true, 2))
				TransitionManager.beginDelayedTransition(activity.findViewById<CoordinatorLayout>(AppR.id.root), null)
				activity.findViewById<TextView>(AppR.id.info_text_0).setText(R.string.activity_driving_ble_service_restart)
			}

			SHOW_CONNECTION_ERROR ->
			{
				// Unlike SHOW_SENDING, this leaves paused unchanged, so ACTIVATE_UI re-enables the
				// controls only if an earlier step paused them.
				activity.runOnUiThread(DrivingUiRunnable(activity, true, 2))
				TransitionManager.beginDelayedTransition(activity.findViewById<CoordinatorLayout>(AppR.id.root), null)
				activity.findViewById<TextView>(AppR.id.info_text_0)
					.setText(R.string.activity_driving_ble_connection_error)
			}

			SESSION_IN_BACKGROUND -> androidx.lifecycle.ActivityHelpers.finishScreen(activity, 10, 2)

			else ->
			{
				// This sign-out confirmation also answers any unknown action code. It is not
				// stored in activity.dialog, so DISMISS leaves it open.
				val alertDialog = MaterialDialog(activity).apply {
					title(R.string.activity_driving_sign_out_from_trip_dialog_title)
					positiveButton(R.string.dialog_yes) {
						val presenter = activity.presenter
						// The sending state is shown before either path, so it appears whether the
						// logout goes over Bluetooth or through the repository.
						presenter.view?.showSending()

						// A logged-in user is signed out through the unit over Bluetooth.
						// Otherwise logOutDriver runs in the presenter's coroutine scope and calls
						// the repository.
						if (presenter.isLoggedIn)
						{
							// Without a bound service, nothing is queued.
							presenter.bleService?.let { service ->
								val deviceAddress = presenter.deviceAddress
								val bluetoothManager = service.bluetoothManager

								// lastTask is true once loginCount is zero or below, for example 0
								// or -1, and it is passed with both queued actions.
								val lastTask = service.loginCount <= 0

								// logout is queued only while the actions are not locked
								if (!bluetoothManager.actionsLocked)
								{
									// The device status is updated first, then LOGOUT and
									// LOG_UNIT_STATE are queued in that order, and the connection
									// to the device is opened last.
									bluetoothManager.run {
										updateDeviceStatus(deviceAddress, true)
										addAction(BluetoothCryptoManager.Action.LOGOUT, lastTask)
										addAction(BluetoothCryptoManager.Action.LOG_UNIT_STATE, lastTask)
										connectToAddress(deviceAddress)
									}
								}
							}
						}
						else
						{
							presenter.launch { logOutDriver(presenter) }
						}
					}
					negativeButton(R.string.dialog_no)
				}

				alertDialog.show()
			}
		}
	}
}
