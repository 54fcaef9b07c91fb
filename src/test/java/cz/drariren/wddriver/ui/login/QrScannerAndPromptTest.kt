/*
 * Checks the QR scanner and personal-number prompt screens directly. The scanner is handed ZXing
 * barcode results: text that is not login details shows the parse error in a snackbar and keeps
 * the screen open. JSON with user_id, pin and login_token finishes the screen with RESULT_OK,
 * stores the session, and adds a prompt extra when sso_id is absent. The prompt test starts from a
 * saved session without sso_id and checks that blank input keeps confirm disabled and that
 * confirming trims the number into both stores.
 */
package cz.drariren.wddriver.ui.login

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity
import cz.drariren.wddriver.ui.login.qr_scanner.QrScannerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.UserSession
import stubs.backend.StandInBackend
import testing.waitFor
import testing.forTheApp

@RunWith(RobolectricTestRunner::class)
class QrScannerAndPromptTest {

    private val backend = StandInBackend().forTheApp()
    private val session get() = App.component.sessionStore.get()

    @After
    fun shutdown() = backend.shutdown()

    /** Runs the main looper until the screen finishes, while the backend answers on its threads. */
    private fun awaitFinish(activity: Activity) = waitFor(failure = { "${activity.javaClass.simpleName} did not finish" }) { activity.isFinishing }

    /**
     * Builds and resumes a fresh scanner for each code, then passes it a result as the camera
     * decoder would, with no raw bytes or result points.
     */
    private fun scan(text: String) = Robolectric.buildActivity(QrScannerActivity::class.java).setup().get().apply {
        barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null))
    }

    @Test
    fun qrCodeFinishesWithOrWithoutThePromptAndOtherCodesShowTheParseError() {
        val wrong = scan("not login details")
        // Idles the main looper so the snackbar is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(wrong.getString(R.string.qr_scanner_parse_error),
            wrong.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertFalse(wrong.isFinishing)

        val known = scan("""{"user_id":1001,"sso_id":"D-1001","pin":"4711","login_token":"lt-5f1c2a9e"}""")
        awaitFinish(known)
        assertEquals(Activity.RESULT_OK, shadowOf(known).resultCode)
        // With sso_id present no result intent is set, so the caller does not open the prompt.
        assertNull(shadowOf(known).resultIntent)
        assertEquals("D-1001", session.currentSession()!!.ssoId)

        val unnamed = scan("""{"user_id":1002,"pin":"0815","login_token":"lt-9b7d4e01"}""")
        awaitFinish(unnamed)
        assertEquals(Activity.RESULT_OK, shadowOf(unnamed).resultCode)
        // sso_id is missing, so the result carries prompt=true.
        assertTrue(shadowOf(unnamed).resultIntent.getBooleanExtra("prompt", false))
    }

    @Test
    fun promptConfirmsOnlyANumberAndStoresItAsTheSessionsSsoId() {
        session.save(UserSession().apply { userId = 1002; pin = "0815"; token = "lt-9b7d4e01" })
        val prompt = Robolectric.buildActivity(PersonalNumberPromptActivity::class.java).setup().get()
        val confirm = prompt.findViewById<MaterialButton>(R.id.confirm_button)
        val field = prompt.findViewById<EditText>(R.id.personal_number)
        assertFalse(confirm.isEnabled)
        // Whitespace alone counts as empty, so confirm stays disabled.
        field.setText("  ")
        assertFalse(confirm.isEnabled)

        // Trailing space is dropped: "P-77 " is stored as "P-77".
        field.setText("P-77 ")
        confirm.performClick()
        awaitFinish(prompt)
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).resultCode)
        assertEquals("P-77", session.currentSession()!!.ssoId)
        // Confirming writes the same value to the active journey as well as to the session.
        assertEquals("P-77", session.getActiveJourney()!!.ssoId)
    }
}
