/*
 * Fragment presenter base: attaching only hooks the presenter to the view's lifecycle.
 */
package cz.drariren.wddriver.ui

import androidx.lifecycle.LifecycleOwner

abstract class BaseFragmentPresenter<T> : BasePresenter<T>() {

    final override fun onAttachView() {
        (view as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

}
