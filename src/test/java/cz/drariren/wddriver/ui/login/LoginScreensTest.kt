/*
 * Tests where the login screen leads next: an activation link, a refused key, a key whose account
 * lacks a personal number, results from the QR scanner, and a cancelled prompt. Each test builds
 * LoginActivity from an ACTION_VIEW link or plainly. It then polls the main looper until the
 * screen starts another activity and compares class names. The notification permission is granted
 * up front, and the backend is shut down after every test.
 */
package cz.drariren.wddriver.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.material.button.MaterialButton
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity
import cz.drariren.wddriver.ui.login.qr_scanner.QrScannerActivity
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StandInBackend
import testing.forTheApp

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    private val backend = StandInBackend().forTheApp()
    private val session get() = App.component.sessionStore.get()

    @After
    fun shutdown() = backend.shutdown()

    init {
        // The screen asks for the notification permission on each resume until it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Runs the main looper until the check gives a value, while the backend answers on its threads. */
    private fun <T> waitFor(check: () -> T?): T {
        // This holds the last non-null value seen. The boolean wait returns as soon as check
        // yields one, so found is set whenever the wait returns normally.
        var found: T? = null
        testing.waitFor { check().also { found = it } != null }
        return found!!
    }

    /**
     * The start only happens after the backend has answered on its own threads, so the intent is
     * polled for and must name a component.
     */
    private fun started(activity: Activity): String = waitFor { shadowOf(activity).nextStartedActivity }.component!!.className

    /**
     * The activation key travels as the key query parameter of the link.
     */
    private fun link(key: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://fleet-driver.example/activate?key=$key"))

    private fun linked(key: String) = Robolectric.buildActivity(LoginActivity::class.java, link(key)).setup().get()

    @Test
    fun activationLinkEndsOnOnboarding() {
        assertEquals(OnboardingActivity::class.java.name, started(linked("ACT-7Q2M-1001")))
    }

    @Test
    fun aRefusedLinkIsNotUsedAgainWhenTheScreenIsOpenedWithoutOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, link("ACT-0000-0000")).setup()
        val progress = login.get().findViewById<View>(R.id.progress)
        // One request for the link plus the progress indicator gone means the refusal has been
        // handled.
        testing.waitFor { backend.requestCount() == 1 && progress.visibility != View.VISIBLE }

        // The same screen is redelivered with a MAIN intent carrying no link. The request count
        // must stay at 1, so the earlier key is not sent again.
        login.newIntent(Intent(Intent.ACTION_MAIN))
        testing.waitFor { progress.visibility != View.VISIBLE }
        assertEquals(1, backend.requestCount())
    }

    @Test
    fun activationLinkWithoutPersonalNumberEndsOnThePromptThatGoesOnToOnboarding() {
        val login = linked("ACT-3K8P-1002")
        // This key gives an account without a personal number, so the screen starts the prompt for
        // a result.
        val prompt = waitFor { shadowOf(login).nextStartedActivityForResult }.intent
        assertEquals(PersonalNumberPromptActivity::class.java.name, prompt.component!!.className)
        // A RESULT_OK from the prompt with no data must lead on to onboarding.
        shadowOf(login).receiveResult(prompt, Activity.RESULT_OK, null)
        assertEquals(OnboardingActivity::class.java.name, started(login))
    }

    @Test
    fun qrButtonOpensTheScannerWhoseResultOpensThePromptOrOnboarding() {
        // CAMERA is granted before the screen is built, so tapping the QR button starts the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun scanner(): Intent {
            // Each call taps the button and returns the scanner intent the screen started for a
            // result.
            login.findViewById<MaterialButton>(R.id.qr_button).performClick()
            return shadowOf(login).nextStartedActivityForResult.intent
                .also { assertEquals(QrScannerActivity::class.java.name, it.component!!.className) }
        }

        // A result with prompt=true routes to the personal-number prompt, while one with no data
        // routes to onboarding.
        shadowOf(login).receiveResult(scanner(), Activity.RESULT_OK, Intent().putExtra("prompt", true))
        assertEquals(PersonalNumberPromptActivity::class.java.name, started(login))
        shadowOf(login).receiveResult(scanner(), Activity.RESULT_OK, null)
        assertEquals(OnboardingActivity::class.java.name, started(login))
    }

    @Test
    fun cancellingThePromptLogsOutAndALoggedInSessionSkipsLogin() {
        val login = linked("ACT-3K8P-1002")
        val prompt = waitFor { shadowOf(login).nextStartedActivityForResult }.intent
        // The link has already saved a session, so a freshly built login screen goes straight to
        // the main screen.
        assertEquals(MainActivity::class.java.name,
            started(Robolectric.buildActivity(LoginActivity::class.java).setup().get()))

        shadowOf(login).receiveResult(prompt, Activity.RESULT_CANCELED, null)
        // The generic waitFor stops only on non-null, so a still-present session maps to null. The
        // wait ends once the cancel has cleared the session.
        waitFor { if (session.currentSession() == null) true else null }
    }
}
