/*
 * View contract for onboarding: show a page by index and toggle the navigation buttons.
 */
package ui.onboarding

import base.BaseView

interface OnboardingView : BaseView {

    abstract fun showPage(index: Int)

    abstract fun setNextVisible(visible: Boolean)

    abstract fun setSkipAndBackVisible(visible: Boolean)
}
