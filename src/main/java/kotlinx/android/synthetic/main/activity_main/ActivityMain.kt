/*
 * Every accessor casts the activity to BaseActivity, takes the cached view for its id and casts it
 * to the declared type, so another activity type, a missing view or a different view class throws.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.BaseActivity
import com.airbnb.epoxy.EpoxyRecyclerView
import com.selvolio.driver.fleet.R

/** The views of layout activity_main, found by id. */
val Activity.root: ViewGroup get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.root) as ViewGroup

val Activity.driverName: TextView get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.driverName) as TextView

val Activity.swiperefresh: SwipeRefreshLayout get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.swiperefresh) as SwipeRefreshLayout

val Activity.recycler: EpoxyRecyclerView get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.recycler) as EpoxyRecyclerView

/**
 * bt_indicator must be a ViewGroup in the layout.
 */
val Activity.bt_indicator: ViewGroup get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.bt_indicator) as ViewGroup

/**
 * settings and driverBehaviour are typed only as View, enough for visibility and click handlers.
 */
val Activity.settings: View get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.settings) as View

val Activity.driverBehaviour: View get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.driverBehaviour) as View
