/*
 * Screen actions that the onboarding presenter calls on a page; as a LifecycleOwner the page also
 * exposes its lifecycle.
 */
package onboarding

import androidx.lifecycle.LifecycleOwner

interface OnboardingView : LifecycleOwner {

    fun showUserName(name: String)

    fun requestPermission()

    fun showPermissionState(allowed: Boolean)

    fun closeOnboarding()

    fun navigateToPage(index: Int)

    fun setupPermissionButton()

    fun setupFinishButton()
}
