package app.ui.pager

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/** A pager adapter that keeps the fragments it has made alive by position, for callers to reach them. */
abstract class FragmentRegistryPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Holds only live fragments, so a position not yet made or already destroyed gives null.
     */
    val registeredFragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // Stored after super, so the entry is the fragment the pager actually uses, whether
        // restored or new.
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Removed before super destroys it, so no destroyed fragment stays reachable.
        registeredFragments.remove(position)
        super.destroyItem(container, position, item)
    }
}
