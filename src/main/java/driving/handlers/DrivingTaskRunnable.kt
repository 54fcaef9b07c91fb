package driving.handlers

import android.app.Activity
import androidx.core.app.NotificationManagerCompat
import cz.drariren.wddriver.ui.driving.DrivingActivity
import timber.log.Timber

/**
 * [Runnable] which can run different pre-make UI tasks
 */
class DrivingTaskRunnable(
	private val activity: DrivingActivity,
	private val argument: String,
	private val action: Int
) : Runnable
{
	companion object
	{
		private const val RETURN_ADDRESS = 0
		private const val CANCEL_NOTIFICATION = 1
		private const val CLEAR_NOTIFICATION = 2
	}

	override fun run()
	{
		when (action)
		{
			RETURN_ADDRESS ->
			{
				// Calls an external helper with the activity, RESULT_OK and the address under the
				// "address" key.
				androidx.lifecycle.ActivityHelpers.finishWithResult(activity, Activity.RESULT_OK, arrayOf("address" to argument))
			}
			CANCEL_NOTIFICATION, CLEAR_NOTIFICATION ->
			{
				// Both cancel and clear actions share this path: the notification is removed
				// before the presenter handles the action and loading is hidden.
				clearNotification(argument)
				activity.presenter.handleNotificationAction()
				activity.hideLoading()
			}
			else ->
			{
				// update the custom note of the session
				val presenter = activity.presenter
				val session = presenter.session
				// A custom note replaces any chosen purpose, so the purpose id is cleared after
				// the selection is reset.
				session.note = argument
				presenter.view?.resetPurposeSelection()
				session.purposeId = null
				presenter.load()
				if (Timber.treeCount() > 0)
				{
					Timber.d("UpdateCustomNote")
				}
				// Stamping the update time after the note change marks the session as freshly
				// touched.
				presenter.lastUpdateTime = System.currentTimeMillis()
				presenter.view?.showSending()

				// send the note to the unit together with the trip type
				presenter.bleService?.loginDriver(presenter.deviceAddress,
						session.tripType ?: presenter.preferences.defaultTripType(),
						true, null, session.note)
			}
		}
	}

	/**
	 * Cancels the notification posted for the device
	 * @param deviceId the id of the device whose notification is cancelled
	 */
	private fun clearNotification(deviceId: String)
	{
		// The notification id is the hash of the device id, so it must match the id used when the
		// notification was posted.
		NotificationManagerCompat.from(activity).cancel(deviceId.hashCode())
	}
}
