/*
 * Connects LoginManager to the login screen. It registers itself as the manager's listener through
 * manageBy and turns each outcome into a LoginView call. Every failure callback hides the spinner
 * and shows its own message. pendingUri holds an activation link from handleIntent until
 * LoginActivity consumes and clears it.
 */
package cz.drariren.wddriver.ui.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import ui.login.LoginView
import cz.drariren.wddriver.ui.BaseActivityPresenter
import com.selvolio.driver.fleet.R
import debugsettings.DebugSettingsStorage
import buses.CloseActivityBus
import app.login.LoginManager
import app.login.LogoutManager
import javax.inject.Inject

class LoginPresenter @Inject constructor(
    val loginManager: LoginManager,
    val debugSettingsStorage: DebugSettingsStorage,
    appContext: Context,
    val logoutManager: LogoutManager,
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<LoginView>(closeActivityBus), LoginManager.LoginListener {

    // ----- Fields --------------------------------------------------------------------------- //

    var pendingUri: Uri? = null

    // ----- Handlers ------------------------------------------------------------------------- //

    override fun getAttachedManagers() =
        loginManager.manageBy(this)

    /**
     * Each failure callback below turns the spinner off before showing its message, because the
     * spinner was switched on when the login began.
     */
    override fun onInvalidToken() {
        view?.apply {
            setLoading(false)
            showMessage(R.string.login_failed_invalid_token)
        }
    }

    override fun onInvalidCode() {
        view?.apply {
            setLoading(false)
            showMessage(R.string.qr_scanner_parse_error)
        }
    }

    override fun onLoginError() {
        view?.apply {
            setLoading(false)
            showMessage(R.string.qr_scanner_general_error)
        }
    }

    override fun onNetworkError() {
        view?.apply {
            setLoading(false)
            showMessage(R.string.qr_scanner_network_error)
        }
    }

    /**
     * When the prompt is needed, the personal number prompt opens; otherwise the screen opens onboarding
     * and then closes.
     */
    override fun onUserIdChecked(isPromptNeeded: Boolean) {
        if (isPromptNeeded) {
            view?.openPersonalNumberPrompt()
        } else {
            view?.navigateToOnboarding()
            // close also calls finishAffinity, so the login task ends once onboarding has been
            // started.
            view?.close()
        }
    }

    // ----- Methods -------------------------------------------------------------------------- //

    fun handleIntent(intent: Intent){
        // Only VIEW intents that carry data count. Any other intent, such as a launcher start,
        // leaves an earlier pendingUri in place.
        if(intent.action == Intent.ACTION_VIEW && intent.data != null){
            pendingUri = intent.data
        }
    }
}
