/*
 * Runs the driver-behaviour screen under Robolectric against the test backend. Each test saves a
 * logged-in session to the app's session store, builds the activity only up to start, then resumes
 * it so the backend's answer is delivered and shown. One test reads the four gauge ratings and six
 * metric rows with their change arrows, then presses back. The other uses a token the backend
 * refuses and waits until the screen finishes and the session is logged out.
 */
package cz.drariren.wddriver.ui.driverbehaviour

import android.view.View
import android.widget.TextView
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.model.driverbehaviour.DriverBehaviourScoreRating
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import session.UserSession
import stubs.backend.StandInBackend
import testing.waitFor
import testing.forTheApp

@RunWith(RobolectricTestRunner::class)
class DriverBehaviourScreenTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own backend, and
     * the After method shuts it down.
     */
    private val backend = StandInBackend().forTheApp()
    /**
     * This is a getter, so each use fetches the store from the app component anew rather than
     * holding one captured when the test was constructed.
     */
    private val session get() = App.component.sessionStore.get()

    @After
    fun shutdown() = backend.shutdown()

    /**
     * Starts the screen for driver 1001 (Jana Dvořáková) logged in with the given login token; the
     * backend's answer waits on the main looper until the test resumes the screen.
     */
    private fun open(loginToken: String): ActivityController<DriverBehaviourActivity> {
        session.save(UserSession().apply { userId = 1001; ssoId = "D-1001"; pin = "4711"; token = loginToken })
        // The build stops at start so the caller can check the loading state before resume lets
        // the answer through.
        return Robolectric.buildActivity(DriverBehaviourActivity::class.java).create().start()
    }

    /** The row's value and its change against the previous period ("+" up, "-" down, nothing when unchanged). */
    private fun DriverBehaviourActivity.row(id: Int): String {
        val row = findViewById<View>(id)!!
        // Gives the child's text only while it is VISIBLE, otherwise null, so a hidden arrow adds
        // nothing to the row string.
        fun shown(view: Int) = row.findViewById<TextView>(view)!!.takeIf { it.visibility == View.VISIBLE }?.text
        // The increase arrow is checked before the decrease arrow. For example, value 5.0 with a
        // visible increase of 66.7% gives "5.0 +66.7%", and with both arrows hidden the row is
        // just "5.0".
        val change = shown(R.id.driverBehaviourPRProgressIncrease)?.let { " +$it" }
            ?: shown(R.id.driverBehaviourPRProgressDecrease)?.let { " -$it" } ?: ""
        return "${shown(R.id.driverBehaviourPRValue)}$change"
    }

    @Test
    fun showsTheDriversScoresAndRowsAgainstThePreviousPeriodAndBackCloses() {
        val started = open("lt-5f1c2a9e")
        // Before resume the backend's answer has not been handled, so the progress indicator must
        // still be up.
        assertTrue(started.get().findViewById<View>(R.id.progress)!!.visibility == View.VISIBLE)
        val screen = started.resume().get()
        // The content layout becomes visible only once the scores have arrived, and the progress
        // indicator must then be gone.
        waitFor { screen.findViewById<View>(R.id.driverBehaviourLayout)!!.visibility == View.VISIBLE }
        assertFalse(screen.findViewById<View>(R.id.progress)!!.visibility == View.VISIBLE)

        val gauges = listOf(R.id.driverBehaviourRankChart, R.id.driverBehaviourRankChart1, R.id.driverBehaviourRankChart2, R.id.driverBehaviourRankChart3)
        // The gauges are read in the listed order, so the expected ratings must stay in the same
        // order as the ids.
        assertEquals(listOf(4f, 3.5f, 4.6f, 3f), gauges.map { screen.findViewById<DriverBehaviourScoreRating>(it)!!.rating })
        val rows = listOf(
            R.id.driverBehaviourHarshEventsAggresiveBraking, R.id.driverBehaviourHarshEventsAggresiveTakeOff,
            R.id.driverBehaviourHarshEventsOversteerUnder110, R.id.driverBehaviourHarshEventsOversteerOver110,
            R.id.driverBehaviourEcologyIdle, R.id.driverBehaviourSafetyDangerousSpeed
        )
        assertEquals(
            listOf("5.0 +66.7%", "12.0 +20.0%", "8.0 -20.0%", "5.0", "4.6 +25.0%", "6.0 -25.0%"),
            rows.map { screen.row(it) }
        )

        // onBackPressed is deprecated in the platform API, hence the suppression; the test only
        // needs the screen to start finishing.
        @Suppress("DEPRECATION")
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRefusalByTheBackendLogsOutAndClosesTheScreen() {
        val screen = open("lt-revoked").resume().get()
        // Both must hold at the same poll: the screen is finishing and the stored session no
        // longer counts as logged in.
        waitFor { screen.isFinishing && !session.isLoggedIn() }
    }
}
