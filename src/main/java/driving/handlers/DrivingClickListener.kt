/*
 * Turns a click into one action picked by the integer code given at construction. The actions are
 * choosing a trip type, toggling the driver role, leaving the screen, waiting out a timeout,
 * opening the note editor, or posting a DrivingDialogRunnable to the UI thread for the
 * background-session or sign-out case. Most branches act through the activity's presenter and
 * session. The clicked view is read only for its selected state.
 */
package driving.handlers

import android.content.Intent
import android.view.View
import cz.drariren.wddriver.ui.driving.DrivingActivity
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity
import app.common.CommandBuilder.TripType

/**
 * [View.OnClickListener] which can run different pre-make UI tasks
 */
class DrivingClickListener(
	private val activity: DrivingActivity,
	private val action: Int
) : View.OnClickListener
{

	companion object
	{

		private const val IMMEDIATE_BUSINESS = 0
		private const val IMMEDIATE_PRIVATE = 1
		private const val IMMEDIATE_CLOSE = 2
		private const val TAKEOVER_LATER = 3
		private const val TAKEOVER_LOGIN = 4
		private const val TAKEOVER_LOGOUT = 5
		private const val TIMEOUT_WAIT = 6
		private const val CUSTOM_NOTE = 8
	}

	override fun onClick(view: View)
	{
		when (action)
		{
			IMMEDIATE_CLOSE -> activity.finish()

			// Skipped when the view is already selected, so tapping the current trip type sends
			// nothing again.
			IMMEDIATE_PRIVATE ->
			{
				if (!view.isSelected)
					activity.presenter.selectTripType(TripType.PRIVATE)
			}
			IMMEDIATE_BUSINESS ->
			{
				if (!view.isSelected)
					activity.presenter.selectTripType(TripType.BUSINESS)
			}

			// Flips the role: a driver asks to become a passenger, and a passenger asks to become
			// the driver.
			TAKEOVER_LOGIN -> activity.presenter.changeRole(!activity.presenter.session.isDriver)

			TAKEOVER_LATER -> activity.runOnUiThread(DrivingDialogRunnable(activity, DrivingDialogRunnable.SESSION_IN_BACKGROUND))

			TAKEOVER_LOGOUT -> activity.runOnUiThread(DrivingDialogRunnable(activity, DrivingDialogRunnable.SIGN_OUT))

			// The presenter's wait flags are set and lastUpdateTime is set to the current time
			// before restartTimer is called.
			TIMEOUT_WAIT ->
			{
				with(activity.presenter)
				{
					isWaiting = true
					timeoutConfirmed = true
					lastUpdateTime = System.currentTimeMillis()
					restartTimer()
				}
			}

			// The note screen gets the session's note and hands the edited one back under request 1312.
			CUSTOM_NOTE -> activity.startActivityForResult(Intent(activity, CustomNoteActivity::class.java)
				.putExtra("custom_note_text", activity.presenter.session.note ?: ""), 1312)

			else -> activity.runOnUiThread(DrivingDialogRunnable(activity, DrivingDialogRunnable.SIGN_OUT))
		}
	}
}
