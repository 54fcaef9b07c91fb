package app.ui.pager

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import onboarding.OnboardingFragment

/** The six onboarding pages; each fragment learns its page from the "pager_adapter_position" argument. */
class OnboardingPagerAdapter(fragmentManager: FragmentManager) : FragmentRegistryPagerAdapter(fragmentManager) {

    /**
     * Fixed at six, so getItem is only asked for positions 0 to 5.
     */
    override fun getCount(): Int = 6

    override fun getItem(position: Int): Fragment =
        OnboardingFragment().apply { arguments = bundleOf("pager_adapter_position" to position) }
}
