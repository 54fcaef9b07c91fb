/*
 * Each accessor casts the activity to BaseActivity, fetches the cached view for its id and casts
 * it, throwing if the activity is not a BaseActivity or the view is absent.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import base.BaseActivity
import com.google.android.material.button.MaterialButton
import com.selvolio.driver.fleet.R

/** The views of layout activity_login, found by id. */
val Activity.root: ViewGroup get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.root) as ViewGroup

val Activity.progress: View get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.progress) as View

val Activity.qr_button: MaterialButton get() = (this as BaseActivity).`_$_findCachedViewById`(R.id.qr_button) as MaterialButton
