/*
 * Turns LoginManager outcomes into QrScannerView updates. Each failure callback shows the scanner
 * again, shows its own message and resumes decoding. onUserIdChecked ends the screen either with
 * the prompt flag or with plain success.
 */
package cz.drariren.wddriver.ui.login.qr_scanner

import app.login.BaseManager
import app.login.LoginManager
import buses.CloseActivityBus
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.ui.BaseActivityPresenter
import javax.inject.Inject
import ui.login.qrscanner.QrScannerView

class QrScannerPresenter @Inject constructor(
    val loginManager: LoginManager, closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<QrScannerView>(closeActivityBus), LoginManager.LoginListener {
    /**
     * Raised when the scanned text cannot be read as a login code.
     */
    override fun onInvalidCode() {
        view?.showScanner()
        view?.showMessage(R.string.qr_scanner_parse_error)
        view?.resumeScanning()
    }

    override fun onInvalidToken() {
        view?.showScanner()
        view?.showMessage(R.string.login_failed_invalid_token)
        view?.resumeScanning()
    }

    override fun onLoginError() {
        view?.showScanner()
        view?.showMessage(R.string.qr_scanner_general_error)
        view?.resumeScanning()
    }

    override fun onNetworkError() {
        view?.showScanner()
        view?.showMessage(R.string.qr_scanner_network_error)
        view?.resumeScanning()
    }

    override fun onUserIdChecked(isPromptNeeded: Boolean) {
        view?.showScanner()
        // True leads the caller to the personal number prompt through the prompt extra.
        if (isPromptNeeded) {
            view?.finishWithPrompt()
        } else {
            view?.finishWithSuccess()
        }
    }

    override fun getAttachedManagers(): List<BaseManager<*>> =
        listOf(loginManager.apply {
            getVehiclesManager.apply {
                listener = loginManager
                loading = true
            }
            getDriverInfoManager.apply {
                listener = loginManager
                loading = true
            }
            getBleConfigManager.apply {
                listener = loginManager
                loading = true
            }
            listener = this@QrScannerPresenter
            loading = true
        })
}
