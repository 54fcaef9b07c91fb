package cz.drariren.wddriver.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity
import cz.drariren.wddriver.ui.login.qr_scanner.QrScannerActivity
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.onboarding.OnboardingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StandInBackend

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {

    private val backend = StandInBackend().start()
    private val session get() = App.component.sessionStore.get()

    @Before
    fun pointAtBackend() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("apiEndpoint", backend.url()).commit()
    }

    @After
    fun shutdown() = backend.shutdown()

    /** Runs the main looper until the check gives a value, while the backend answers on its threads. */
    private fun <T> waitFor(check: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing happened")
    }

    private fun started(activity: Activity): String = waitFor { shadowOf(activity).nextStartedActivity }.component!!.className

    private fun link(key: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://fleet-driver.example/activate?key=$key"))

    @Test
    fun activationLinkEndsOnOnboardingOrOnThePromptWhoseNumberIsStored() {
        val known = Robolectric.buildActivity(LoginActivity::class.java, link("ACT-7Q2M-1001")).setup().get()
        assertEquals(OnboardingActivity::class.java.name, started(known))

        session.clear()
        val login = Robolectric.buildActivity(LoginActivity::class.java, link("ACT-3K8P-1002")).setup().get()
        val promptRequest = waitFor { shadowOf(login).nextStartedActivityForResult }
        assertEquals(PersonalNumberPromptActivity::class.java.name, promptRequest.intent.component!!.className)

        val prompt = Robolectric.buildActivity(PersonalNumberPromptActivity::class.java, promptRequest.intent).setup().get()
        val confirm = prompt.findViewById<MaterialButton>(R.id.confirm_button)
        prompt.findViewById<EditText>(R.id.personal_number).setText("  ")
        assertFalse(confirm.isEnabled)
        prompt.findViewById<EditText>(R.id.personal_number).setText("P-77 ")
        confirm.performClick()
        waitFor { prompt.isFinishing.takeIf { it } }
        assertEquals("P-77", session.currentSession()!!.ssoId)
        shadowOf(login).receiveResult(promptRequest.intent, shadowOf(prompt).resultCode, shadowOf(prompt).resultIntent)
        assertEquals(OnboardingActivity::class.java.name, started(login))
    }

    @Test
    fun qrCodeEndsOnOnboardingOrOnThePromptAndOtherCodesShowTheParseError() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        fun scan(text: String): Pair<Intent, QrScannerActivity> {
            login.findViewById<MaterialButton>(R.id.qr_button).performClick()
            val request = shadowOf(login).nextStartedActivityForResult.intent
            val scanner = Robolectric.buildActivity(QrScannerActivity::class.java, request).setup().get()
            scanner.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
            return request to scanner
        }

        val (_, wrong) = scan("not login details")
        val message = waitFor { wrong.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertEquals(wrong.getString(R.string.qr_scanner_parse_error), message.text.toString())
        assertFalse(wrong.isFinishing)

        val (promptRequest, unnamed) = scan("""{"user_id":1002,"pin":"0815","login_token":"lt-9b7d4e01"}""")
        waitFor { unnamed.isFinishing.takeIf { it } }
        shadowOf(login).receiveResult(promptRequest, shadowOf(unnamed).resultCode, shadowOf(unnamed).resultIntent)
        assertEquals(PersonalNumberPromptActivity::class.java.name, started(login))

        val (request, known) = scan("""{"user_id":1001,"sso_id":"D-1001","pin":"4711","login_token":"lt-5f1c2a9e"}""")
        waitFor { known.isFinishing.takeIf { it } }
        assertNull(shadowOf(known).resultIntent)
        shadowOf(login).receiveResult(request, shadowOf(known).resultCode, shadowOf(known).resultIntent)
        assertEquals(OnboardingActivity::class.java.name, started(login))
        assertTrue(session.isLoggedIn())
        // A logged-in session skips login on the next start.
        assertEquals(MainActivity::class.java.name, started(Robolectric.buildActivity(LoginActivity::class.java).setup().get()))
    }

    @Test
    fun cancellingThePromptLogsOut() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, link("ACT-3K8P-1002")).setup().get()
        val promptRequest = waitFor { shadowOf(login).nextStartedActivityForResult }
        val prompt = Robolectric.buildActivity(PersonalNumberPromptActivity::class.java, promptRequest.intent).setup().get()

        prompt.findViewById<android.view.View>(R.id.back_button).performClick()
        shadowOf(login).receiveResult(promptRequest.intent, shadowOf(prompt).resultCode, shadowOf(prompt).resultIntent)
        waitFor { if (session.currentSession() == null) true else null }
    }
}
