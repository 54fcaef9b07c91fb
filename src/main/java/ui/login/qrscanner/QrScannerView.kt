package ui.login.qrscanner

import base.BaseView

/**
 * Screen contract of the QR scanner: progress or scanner, the two ways to finish, messages,
 * vibration and pausing the scanning.
 */
interface QrScannerView : BaseView {
    /**
     * showProgress and showScanner switch the screen between the progress view and the scanner.
     */
    fun showProgress()
    fun showScanner()
    fun finishWithSuccess()
    fun finishWithPrompt()
    fun showMessage(messageRes: Int)
    fun vibrateDevice()
    fun pauseScanning()
    fun resumeScanning()
}
