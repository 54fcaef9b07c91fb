/*
 * Login screen that signs a user in either from an activation link or by scanning a QR code. An
 * ACTION_VIEW intent is stored by the presenter as pendingUri, and processActivationLink consumes
 * it once, shows the spinner and launches proceedLogin with the link's key. The QR path requests
 * the camera permission, opens QrScannerActivity and feeds its result to
 * presenter.onUserIdChecked. That call leads either to the personal number prompt or to
 * onboarding. Login failures reach this view through the presenter's callbacks, and every resume
 * sends an already logged-in user to the main screen.
 */
package cz.drariren.wddriver.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.startScreen
import androidx.lifecycle.startScreenForResult
import androidx.lifecycle.showSnackbar
import androidx.lifecycle.setShown
import androidx.lifecycle.finishScreen
import androidx.lifecycle.hasPermission
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity
import cz.drariren.wddriver.ui.login.qr_scanner.QrScannerActivity
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.onboarding.OnboardingActivity
import kotlinx.android.synthetic.main.activity_login.*
import base.BaseActivity
import androidx.transition.TransitionManager
import app.login.proceedLogin
import kotlinx.coroutines.launch
import ui.login.LoginView
import javax.inject.Inject

class LoginActivity : BaseActivity(), LoginView {

    @Inject
    lateinit var presenter: LoginPresenter

    // ----- Handlers ------------------------------------------------------------------------- //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.component.inject(this)

        presenter.attachView(this)
        // The intent is read before the layout exists, but processActivationLink runs only after
        // setContentView because setLoading touches root and progress.
        presenter.handleIntent(intent)

        setContentView(R.layout.activity_login)
        qr_button.setOnClickListener { startQrScanner() }
        processActivationLink()
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the stored intent so getIntent returns the new link instead of the one the
        // activity was first started with.
        setIntent(intent)
        presenter.handleIntent(getIntent())
        processActivationLink()
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        presenter.apply {
            // A logged-in session skips login and goes to the main screen on every resume.
            if (loginManager.userSessionStorage.isLoggedIn()) {
                view?.navigateToMain()
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                PERMISSION_NOTIFICATION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            // A granted camera permission goes straight on to the scanner.
            requestCode == PERMISSION_CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED ->
                presenter.view?.startQrScanner()
            // Covers a denial and also an empty grantResults array from an interrupted request.
            requestCode == PERMISSION_CAMERA_REQUEST_CODE ->
                presenter.view?.showMessage(R.string.login_permission_camera_failed)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == ACTIVITY_QR_CODE_REQUEST_CODE && resultCode == RESULT_OK -> {
                // A returned data intent counts as "prompt needed": non-null data opens the
                // personal number prompt, null data goes to onboarding.
                presenter.onUserIdChecked(data != null)
            }
            requestCode == ACTIVITY_USER_ID_REQUEST_CODE && resultCode == RESULT_OK -> {
                presenter.view?.navigateToOnboarding()
            }
            // Cancelling the personal number prompt ends the half-finished login by logging out.
            requestCode == ACTIVITY_USER_ID_REQUEST_CODE && resultCode == RESULT_CANCELED -> {
                presenter.view?.setLoading(false)
                presenter.logoutManager.logout()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Closes every activity in this task, so back never returns to screens beneath the login.
        finishAffinity()
    }

    // ----- Methods -------------------------------------------------------------------------- //

    override fun navigateToMain() {
        startScreen(MainActivity::class)
        finishScreen()
    }

    override fun navigateToOnboarding() {
        startScreen(OnboardingActivity::class)
        finishScreen()
    }

    /**
     * requestPermissions is an API 23 method, and the lint check for it is silenced here.
     */
    @SuppressLint("NewApi")
    override fun startQrScanner() {
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                PERMISSION_CAMERA_REQUEST_CODE
            )
        } else {
            startScreenForResult(QrScannerActivity::class, ACTIVITY_QR_CODE_REQUEST_CODE)
        }
    }

    override fun openPersonalNumberPrompt() {
        startScreenForResult(PersonalNumberPromptActivity::class, ACTIVITY_USER_ID_REQUEST_CODE)
    }

    override fun setLoading(loadingSpinnerVisible: Boolean) {
        // Animates the spinner's visibility change within root.
        TransitionManager.beginDelayedTransition(root, null)
        progress.setShown(loadingSpinnerVisible)
    }

    override fun showMessage(messageRes: Int) {
        showSnackbar(root, getString(messageRes))
    }

    override fun close() {
        finishScreen()
        finishAffinity()
    }

    /**
     * Runs on create and on every new intent, so each link is processed at most once thanks to
     * clearing pendingUri.
     */
    private fun processActivationLink() {
        presenter.apply {
            if (pendingUri != null) {
                view?.setLoading(true)
                // The spinner stays on until one of the presenter's login callbacks turns it off.
                // The link carries the activation key as its "key" query parameter; it is used once.
                val key = pendingUri!!.getQueryParameter("key")
                pendingUri = null
                // The key is null if the link has no "key" parameter, and it is passed on
                // unchanged.
                launch { loginManager.proceedLogin(key) }
            } else {
                view?.setLoading(false)
            }
        }
    }

    /**
     * Request codes tell the permission and activity results apart in the handlers above.
     */
    companion object {
        private const val PERMISSION_CAMERA_REQUEST_CODE = 666
        private const val PERMISSION_NOTIFICATION_REQUEST_CODE = 667
        private const val ACTIVITY_QR_CODE_REQUEST_CODE = 1337
        private const val ACTIVITY_USER_ID_REQUEST_CODE = 128
    }

}
