/*
 * Screen contract: toggle loading and show or clear an error message.
 */
package ui.login.personalnumber

import base.BaseView

interface PersonalNumberView : BaseView {
    fun setLoading(loading: Boolean)
    fun showError(errorMessage: String)
    fun clearError()
}
