package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.driver.fleet.R

/** The views of layout activity_settings, looked up through the screen's view cache. */
val Activity.back: ImageView get() = (this as base.BaseActivity).`_$_findCachedViewById`(R.id.back) as ImageView

/**
 * back here is an ImageView; the driver-behaviour layout's back getter returns a plain View.
 */
val Activity.battery_warning: TextView get() = (this as base.BaseActivity).`_$_findCachedViewById`(R.id.battery_warning) as TextView
