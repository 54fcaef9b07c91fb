/*
 * Runs the onboarding flow as pages in a ViewPager and keeps the bottom bar in step with the
 * current page: either skip or the back arrow, and the next arrow. onCreate builds the presenter
 * from the app component and attaches this activity as its view before it sets up the layout, the
 * pager and the click listeners. Page changes go through onPageSelected, which uses presenter.view
 * to show or hide the controls. Activity results with request code 66 are passed to the fragment
 * registered at PAGE_LOCATION. Closing starts MainActivity and finishes this screen.
 */
package cz.drariren.wddriver.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ActivityHelpers
import androidx.viewpager.widget.ViewPager
import com.selvolio.driver.fleet.R
import com.google.android.material.button.MaterialButton
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.main.MainActivity
import app.ui.pager.FragmentRegistryPagerAdapter
import app.ui.pager.OnboardingPagerAdapter
import base.BaseActivity
import app.di.AppComponentImpl
import ui.onboarding.PagerClickListener
import ui.onboarding.OnboardingView
import navigation.OnboardingNavigator
import javax.inject.Inject
import android.transition.TransitionManager

class OnboardingActivity : BaseActivity(), OnboardingView, OnboardingNavigator, ViewPager.OnPageChangeListener {

    @Inject
    lateinit var presenter: OnboardingPresenter

    override fun setSkipAndBackVisible(visible: Boolean) {
        // The transition starts on the bottom bar before the visibility changes so that they
        // animate; skip and the back arrow are always shown in opposite states.
        TransitionManager.beginDelayedTransition(findViewById<FrameLayout>(R.id.bottom_bar)!!, null)

        // toggles the visibility of the given view
        ActivityHelpers.setShown(findViewById<MaterialButton>(R.id.onboarding_skip)!!, visible)
        ActivityHelpers.setShown(findViewById<ImageView>(R.id.onboarding_navigate_left)!!, !visible)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun close() {
        // moves on to the main screen
        ActivityHelpers.startScreenClearingTop(this, MainActivity::class)
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun showPage(position: Int) {
        findViewById<ViewPager>(R.id.pager)!!.run {
            setCurrentItem(position, true)
        }
    }

    /**
     * Example: page 0 shows skip, hides back and shows next; page 5 (PAGE_FINISH) hides next; page
     * 4 (PAGE_LOCATION) shows next only when location permission is granted.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            presenter.view?.setSkipAndBackVisible(true)
        } else {
            presenter.view?.setSkipAndBackVisible(false)
        }
        if (position == PAGE_FINISH) {
            presenter.view?.setNextVisible(false)
        } else {
            presenter.view?.setNextVisible(true)
        }
        // This runs after the finish page check, so on the location page the next arrow depends
        // only on whether the permission is granted.
        if (position == PAGE_LOCATION) {
            // The attached view is this activity, cast so it can check the permission; if no view
            // is attached, the check gives false and the presenter.view?. calls do nothing.
            val context = presenter.view as Activity?
            val isLocationGranted = (context?.checkSelfPermission(ActivityHelpers.locationPermission()) == PackageManager.PERMISSION_GRANTED)
            presenter.view?.setNextVisible(isLocationGranted)
        }
    }

    // region Views

    override fun setNextVisible(visible: Boolean) {
        TransitionManager.beginDelayedTransition(findViewById<FrameLayout>(R.id.bottom_bar)!!, null)

        ActivityHelpers.setShown(findViewById<ImageView>(R.id.onboarding_navigate_right)!!, visible)
    }

    // endregion

    // region Lifecycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // forwarded to the location page
        if(requestCode == 66) {
            // The fragment is looked up by the PAGE_LOCATION index in the adapter's
            // registeredFragments; if none is registered there, the result is dropped, and results
            // with code 66 never reach super.
            val currentFragment = (findViewById<ViewPager>(R.id.pager)!!.adapter as FragmentRegistryPagerAdapter?)?.registeredFragments?.get(PAGE_LOCATION) as Fragment?
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
        else super.onActivityResult(requestCode, resultCode, data)
    }

    // back navigation is disabled during onboarding
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = App.component as AppComponentImpl
        // The presenter is built by hand from the component's providers, and this instance takes
        // the place of the injected field.
        presenter = OnboardingPresenter(component.sessionStore.get(), component.closeActivityBus.get())
        presenter.attachView(this)
        setContentView(R.layout.activity_onboarding)

        val pager = findViewById<ViewPager>(R.id.pager)!!
        pager.adapter = OnboardingPagerAdapter(supportFragmentManager)
        // Keeps one page on each side of the current page alive.
        pager.offscreenPageLimit = 1
        pager.addOnPageChangeListener(this)

        findViewById<ImageView>(R.id.onboarding_navigate_left)!!.setOnClickListener(PagerClickListener(this, PagerClickListener.PREVIOUS_ACTION))
        findViewById<ImageView>(R.id.onboarding_navigate_right)!!.setOnClickListener(PagerClickListener(this, PagerClickListener.NEXT_ACTION))
        findViewById<MaterialButton>(R.id.onboarding_skip)!!.setOnClickListener(PagerClickListener(this, 2))
    }

    override fun onDestroy() {
        // The presenter is destroyed before the activity's own teardown.
        presenter.destroy()
        super.onDestroy()
    }

    // endregion

    companion object {

        /**
         * Page indexes used by onPageSelected and onActivityResult; they only work if they match
         * the page order of OnboardingPagerAdapter.
         */
        const val PAGE_LOCATION = 4
        const val PAGE_FINISH = 5
        const val PAGE_LAST = 6
    }
}
