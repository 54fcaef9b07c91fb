package onboarding

import android.view.View

/**
 * Shared click handler for onboarding buttons; action is a button code, not the pager
 * position.
 */
class ButtonClickListener(private val onboardingFragment: OnboardingFragment,
                          private val action: Int) : View.OnClickListener {
    // 0 handles the permission button, any other value the finish button
    override fun onClick(view: View?) {
        when (action) {
            0 -> onboardingFragment.presenter.view?.requestPermission()
            else -> onboardingFragment.presenter.let { presenter ->
                presenter.view?.closeOnboarding()
                // Marks onboarding finished in session storage after asking the view to close.
                presenter.userSessionStorage.finishOnboarding()
            }

        }
    }
}
