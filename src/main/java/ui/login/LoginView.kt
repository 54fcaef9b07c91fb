package ui.login

import base.BaseView

/**
 * Screen contract of the login screen: navigation after a login, the QR scanner and the personal
 * number prompt, the spinner and messages.
 */
interface LoginView : BaseView {
    fun navigateToMain()
    fun navigateToOnboarding()
    fun startQrScanner()
    fun openPersonalNumberPrompt()
    /**
     * true shows the loading spinner, false hides it.
     */
    fun setLoading(loadingSpinnerVisible: Boolean)
    fun showMessage(messageRes: Int)
}
