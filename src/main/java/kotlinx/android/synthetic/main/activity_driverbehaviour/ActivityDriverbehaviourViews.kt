/*
 * Typed accessors for the driver-behaviour screen's views: each getter casts the activity to
 * BaseActivity, asks its view cache for the id and then casts or unwraps the result. Calling one
 * on another activity type throws ClassCastException. A view missing from the layout throws as
 * well: through !! for back and driverBehaviourLayout, and through the non-null cast for the
 * others.
 */
package kotlinx.android.synthetic.main.activity_driverbehaviour

import android.view.View
import android.widget.ProgressBar
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourProgressRow
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourScoreRating

/**
 * The one lookup every getter shares; its result is nullable, and each getter decides how a null
 * is rejected.
 */
private fun android.app.Activity.view(id: Int): View? = (this as base.BaseActivity).`_$_findCachedViewById`(id)

val android.app.Activity.back: View get() = view(R.id.back)!!
val android.app.Activity.driverBehaviourLayout: View get() = view(R.id.driverBehaviourLayout)!!
/**
 * Cast to ProgressBar, so the layout's progress view must be one.
 */
val android.app.Activity.progress: ProgressBar get() = view(R.id.progress) as ProgressBar
/**
 * The four score charts share one view type but have distinct ids, so each getter reaches a
 * different view.
 */
val android.app.Activity.driverBehaviourRankChart: DriverBehaviourScoreRating get() = view(R.id.driverBehaviourRankChart) as DriverBehaviourScoreRating
val android.app.Activity.driverBehaviourRankChart1: DriverBehaviourScoreRating get() = view(R.id.driverBehaviourRankChart1) as DriverBehaviourScoreRating
val android.app.Activity.driverBehaviourRankChart2: DriverBehaviourScoreRating get() = view(R.id.driverBehaviourRankChart2) as DriverBehaviourScoreRating
val android.app.Activity.driverBehaviourRankChart3: DriverBehaviourScoreRating get() = view(R.id.driverBehaviourRankChart3) as DriverBehaviourScoreRating
val android.app.Activity.driverBehaviourHarshEventsAggresiveBraking: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourHarshEventsAggresiveBraking) as DriverBehaviourProgressRow
val android.app.Activity.driverBehaviourHarshEventsAggresiveTakeOff: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourHarshEventsAggresiveTakeOff) as DriverBehaviourProgressRow
val android.app.Activity.driverBehaviourHarshEventsOversteerUnder110: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourHarshEventsOversteerUnder110) as DriverBehaviourProgressRow
val android.app.Activity.driverBehaviourHarshEventsOversteerOver110: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourHarshEventsOversteerOver110) as DriverBehaviourProgressRow
val android.app.Activity.driverBehaviourEcologyIdle: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourEcologyIdle) as DriverBehaviourProgressRow
val android.app.Activity.driverBehaviourSafetyDangerousSpeed: DriverBehaviourProgressRow get() = view(R.id.driverBehaviourSafetyDangerousSpeed) as DriverBehaviourProgressRow
