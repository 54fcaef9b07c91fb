/*
 * Tests the onboarding pager, idling the main looper after each start, tap and page change so that
 * posted work runs before views are checked. It covers moving with next and back, the skip and
 * finish buttons, and the greeting from the stored active journey. It also covers the location
 * permission request, location-settings results, and a resolvable settings failure delivered to
 * the location page's presenter. Each path that ends onboarding is checked the same way: the done
 * preference is reset, the button is tapped, and the test expects the main screen started, the
 * activity finishing, and the preference set to true.
 */
package cz.drariren.wddriver.ui.onboarding

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.main.callbacks.OnboardingRefreshListener
import app.ui.pager.FragmentRegistryPagerAdapter
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.preferences.user_session.`UserSessionPrefProd$$Impl`
import cz.drariren.wddriver.ui.main.MainActivity
import entities.ActiveJourney
import onboarding.OnboardingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class OnboardingScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs posted main-thread work so that view changes are visible to the following checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): OnboardingActivity =
        Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().also { idle() }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    private val Activity.pager get() = findViewById<ViewPager>(R.id.pager)!!

    private fun Activity.tap(id: Int) {
        findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun Activity.showPage(index: Int) {
        // With smooth scrolling off, the page switches at once, so one idle is enough.
        pager.setCurrentItem(index, false)
        idle()
    }

    /** Ends onboarding through the given button and tells whether it opened the main screen and marked onboarding done. */
    private fun endsOnboarding(screen: OnboardingActivity, button: Int) {
        // The preference is reset to false first, so a true value afterwards can only come from
        // the button.
        val sessionPref = `UserSessionPrefProd$$Impl`(app).apply { onboardingFinished(false) }
        screen.tap(button)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertTrue(sessionPref.onboardingFinished())
    }

    @Test
    fun pagesMoveWithNextAndBackAndSkipEndsOnboarding() {
        val screen = start()
        assertTrue(screen.shown(R.id.onboarding_skip))
        assertFalse(screen.shown(R.id.onboarding_navigate_left))

        screen.tap(R.id.onboarding_navigate_right)
        screen.tap(R.id.onboarding_navigate_right)
        // Two next taps land on index 2, where skip is hidden and back is shown.
        assertEquals(2, screen.pager.currentItem)
        assertFalse(screen.shown(R.id.onboarding_skip))
        assertTrue(screen.shown(R.id.onboarding_navigate_left))

        screen.tap(R.id.onboarding_navigate_left)
        screen.tap(R.id.onboarding_navigate_left)
        assertEquals(0, screen.pager.currentItem)
        assertTrue(screen.shown(R.id.onboarding_skip))
        assertFalse(screen.isFinishing)

        endsOnboarding(screen, R.id.onboarding_skip)
    }

    @Test
    fun firstPageGreetsTheStoredDriver() {
        App.component.sessionStore.get().save(ActiveJourney().apply { fullName = "Jana Dvořáková" })
        val screen = start()
        val name = screen.findViewById<TextView>(R.id.onboarding_user_name)!!
        // The name is filled in after start, so the test waits for it before comparing.
        waitFor { name.text.isNotEmpty() }
        assertEquals("Jana Dvořáková", name.text.toString())
    }

    @Test
    fun locationPageAsksForThePermissionAndShowsItGranted() {
        val screen = start()
        screen.showPage(OnboardingActivity.PAGE_LOCATION)
        // On the location page, next stays hidden until location is granted.
        assertFalse(screen.shown(R.id.onboarding_navigate_right))

        screen.tap(R.id.onboarding_permission)
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // The permission is granted in the shadow first, then the result is delivered by hand as
        // the system would after its dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        @Suppress("DEPRECATION")
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(screen.shown(R.id.onboarding_permission_granted))
        assertFalse(screen.shown(R.id.onboarding_permission))

        // Location settings: a refused resolution shows the button again; an accepted one moves on.
        screen.showPage(3)
        // Coming back to the location page after leaving it shows next, since the permission is
        // now granted.
        screen.showPage(OnboardingActivity.PAGE_LOCATION)
        assertTrue(screen.shown(R.id.onboarding_navigate_right))
        // A cancelled result shows the permission button again and hides the granted mark.
        shadowOf(screen).callOnActivityResult(66, Activity.RESULT_CANCELED, null)
        assertTrue(screen.shown(R.id.onboarding_permission))
        assertFalse(screen.shown(R.id.onboarding_permission_granted))
        // An accepted result marks location as granted and moves the pager to the finish page.
        shadowOf(screen).callOnActivityResult(66, Activity.RESULT_OK, null)
        idle()
        assertTrue(screen.shown(R.id.onboarding_permission_granted))
        assertEquals(OnboardingActivity.PAGE_FINISH, screen.pager.currentItem)
    }

    @Test
    fun aLocationSettingsFailureThatCanBeResolvedIsKeptAndShowsThePermissionMissing() {
        val screen = start()
        screen.showPage(OnboardingActivity.PAGE_LOCATION)
        val adapter = screen.pager.adapter as FragmentRegistryPagerAdapter
        // The location fragment is found through the adapter's registry by its page index.
        val presenter = (adapter.registeredFragments[OnboardingActivity.PAGE_LOCATION] as OnboardingFragment).presenter
        // Building the exception needs a PendingIntent, which is made immutable with an empty
        // Intent and is never launched in this test.
        val resolution = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)

        // Hands a failed settings task straight to the listener, as the settings client would on
        // completion.
        OnboardingRefreshListener(presenter).onComplete(Tasks.forException(ResolvableApiException(Status(6, null, resolution))))

        // The presenter keeps the failure in locationResolver, and the page shows the permission
        // as missing.
        assertNotNull(presenter.locationResolver)
        assertTrue(screen.shown(R.id.onboarding_permission))
        assertFalse(screen.shown(R.id.onboarding_permission_granted))
    }

    @Test
    fun lastPageFinishesOnboardingAndBackIsIgnored() {
        val screen = start()
        screen.showPage(OnboardingActivity.PAGE_FINISH)
        assertFalse(screen.shown(R.id.onboarding_navigate_right))
        @Suppress("DEPRECATION")
        screen.onBackPressed()
        // On the last page, next is hidden and back does not finish the screen.
        assertFalse(screen.isFinishing)

        endsOnboarding(screen, R.id.onboarding_finish)
    }
}
