/*
 * Click handler for the onboarding screen, which reads the pager's current item and acts on the
 * activity's presenter.
 */
package ui.onboarding

import android.view.View
import cz.drariren.wddriver.ui.onboarding.OnboardingActivity
import kotlinx.android.synthetic.main.activity_onboarding.pager

class PagerClickListener(@JvmField val activity: OnboardingActivity, @JvmField val action: Int) : View.OnClickListener {

    /**
     * Action 0 shows the previous page and action 1 the next page. For example, at item 2 they
     * request pages 1 and 3, passed on without a range check.
     */
    override fun onClick(v: View?) {
        when (action) {
            PREVIOUS_ACTION -> {
                val presenter = activity.presenter
                val currentIndex = activity.pager.currentItem
                presenter.view?.showPage(currentIndex - 1)
            }
            NEXT_ACTION -> {
                val presenter = activity.presenter
                val currentIndex = activity.pager.currentItem
                presenter.view?.showPage(currentIndex + 1)
            }
            else -> {
                val presenter = activity.presenter
                presenter.view?.close()
                presenter.userSessionStorage.completeOnboarding()
            }
        }
    }

    companion object {
        const val PREVIOUS_ACTION: Int = 0
        const val NEXT_ACTION: Int = 1
    }
}
