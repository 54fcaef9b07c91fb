/*
 * Gives an activity the onboarding ViewPager, fetched from BaseActivity's view cache and cast.
 */
package kotlinx.android.synthetic.main.activity_onboarding

import androidx.viewpager.widget.ViewPager
import com.selvolio.driver.fleet.R

val android.app.Activity.pager: ViewPager get() = (this as base.BaseActivity).`_$_findCachedViewById`(R.id.pager) as ViewPager
