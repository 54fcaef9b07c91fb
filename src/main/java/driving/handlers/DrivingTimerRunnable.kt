/*
 * Updates the driving screen from a timer-driven integer. The info-text branches use it as a
 * string resource id, while SHOW_COUNTDOWN uses it as remaining seconds. The countdown rewrites
 * the dialog message. While activity.isVisible holds, it swaps the role rows for the change-role
 * row, shows the tick and sets click listeners; at zero it restores the role views instead. The
 * default branch clears isVisible before it sets its text.
 */
package driving.handlers

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.R as AppR
import cz.drariren.wddriver.ui.driving.DrivingActivity

/**
 * [Runnable] which can run different pre-make UI tasks
 */
class DrivingTimerRunnable(
	private val activity: DrivingActivity,
	private val tripSeconds: Int,
	private val action: Int
) : Runnable
{
	companion object
	{
		// SHOW_INFO_TEXT and the default branch pass tripSeconds to setText as a string resource id,
		// not a number.
		private const val SHOW_INFO_TEXT = 0
		// The value 4 matches TAKEOVER_LOGIN in DrivingClickListener, so tapping the role area
		// toggles the role.
		private const val TAKEOVER_LOGIN = 4
		private const val SHOW_COUNTDOWN = 1
	}

	override fun run()
	{
		when (action)
		{
			SHOW_INFO_TEXT ->
			{
				TransitionManager.beginDelayedTransition(activity.findViewById<CoordinatorLayout>(AppR.id.root), null)
				activity.findViewById<TextView>(AppR.id.info_text_0).setText(tripSeconds)
			}
			SHOW_COUNTDOWN ->
			{
				// The plural form follows tripSeconds, for example 1 versus 3 seconds. Nothing
				// changes when no dialog is set.
				activity.dialog?.message(text = activity.getString(R.string.activity_driving_collision_driver_already_logged_desc, activity.resources.getQuantityString(R.plurals.trip_timeout_plurals, tripSeconds, tripSeconds)))
				// Above 5 seconds the panel is forced visible. At 5 or fewer, the earlier
				// isVisible value stands, so a default-branch run that cleared it stops later
				// ticks from redrawing.
				if (tripSeconds > 5)
					activity.isVisible = true

				if (activity.isVisible)
				{
					TransitionManager.beginDelayedTransition(activity.findViewById<CoordinatorLayout>(AppR.id.root), null)

					if (tripSeconds > 0)
					{
						activity.findViewById<LinearLayout>(AppR.id.role_driver).visibility = View.GONE
						activity.findViewById<LinearLayout>(AppR.id.role_passanger).visibility = View.GONE
						activity.findViewById<LinearLayout>(AppR.id.change_role).visibility = View.VISIBLE
						activity.findViewById<TextView>(AppR.id.stopwatch_tick).text = tripSeconds.toString() //set time tick to trip seconds
						activity.findViewById<FrameLayout>(AppR.id.role_content).setOnClickListener(DrivingClickListener(activity, TAKEOVER_LOGIN))

						with(activity.findViewById<TextView>(AppR.id.info_text_1))
						{
							text = activity.getString(R.string.activity_driving_sign_out_from_trip, tripSeconds)
							setTextColor(ContextCompat.getColor(activity, R.color.text_color_tertiary))
							// The value 5 is TAKEOVER_LOGOUT in DrivingClickListener, which opens
							// the sign-out dialog.
							setOnClickListener(DrivingClickListener(activity, 5))
						}
					}
					else
						DrivingActivity.updateRoleViews(activity, true, false)
				}
			}
			else ->
			{
				activity.isVisible = false
				TransitionManager.beginDelayedTransition(activity.findViewById<CoordinatorLayout>(AppR.id.root), null)
				activity.findViewById<TextView>(AppR.id.info_text_0).setText(tripSeconds)
			}
		}
	}
}
