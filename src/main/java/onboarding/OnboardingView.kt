package onboarding

import androidx.lifecycle.LifecycleOwner as m_2

/**
 * Contract the onboarding presenter drives for one pager screen.
 */
interface OnboardingView : m_2 {

    fun showUserName(name: String)

    fun requestPermission()

    fun showPermissionState(allowed: Boolean)

    fun closeOnboarding()

    fun navigateToPage(index: Int)

    fun setupPermissionButton()

    fun setupFinishButton()
}
