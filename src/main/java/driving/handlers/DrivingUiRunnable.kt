/*
 * Applies a role or trip-button state to the driving screen, picked by mode. TRIP_ROLE sets the
 * change-role text and the role views, and TRIP_DOWN does nothing. Any other mode, such as the 2
 * that DrivingDialogRunnable uses, enables the trip buttons only when privateTrip is false.
 */
package driving.handlers

import android.widget.TextView
import cz.drariren.wddriver.R
import cz.drariren.wddriver.ui.driving.DrivingActivity

/**
 * [Runnable] which can run different pre-make UI tasks
 */

class DrivingUiRunnable(
	private val activity: DrivingActivity,
	private val privateTrip: Boolean,
	private val mode: Int
) : Runnable
{
	companion object
	{
		private const val TRIP_DOWN = 0
		private const val TRIP_ROLE = 1
	}

	override fun run()
	{
		when (mode)
		{
			TRIP_ROLE ->
			{
				activity.findViewById<TextView>(R.id.change_role_to).setText(activity.buildLoggedInText(privateTrip))
				DrivingActivity.updateRoleViews(activity, false, activity.presenter.isLoggedIn)
			}
			TRIP_DOWN -> Unit
			else ->
			{
				// trip purposes can be chosen only by the driver
				activity.findViewById<TextView>(R.id.trip_business).isEnabled = !privateTrip && activity.presenter.session.isDriver
				activity.findViewById<TextView>(R.id.trip_private).isEnabled = !privateTrip && activity.presenter.session.isDriver
			}
		}
	}
}
