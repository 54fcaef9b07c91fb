/*
 * Base for activity presenters: attaching a view hooks the presenter to its lifecycle and, unless
 * disabled, closes the view whenever the close-activity bus emits.
 */
package cz.drariren.wddriver.ui

import androidx.annotation.CallSuper
import androidx.lifecycle.LifecycleOwner
import base.BaseView
import buses.CloseActivityBus

abstract class BaseActivityPresenter<T: BaseView>(private val closeActivityBus: CloseActivityBus) : BasePresenter<T>() {

    @CallSuper
    override fun onAttachView() {
        // attach to lifecycle
        (view as? LifecycleOwner)?.lifecycle?.addObserver(this)

        // close the view whenever the close-activity bus fires
        if (shouldCloseView) {
            observeSubject(closeActivityBus, false) {
                view?.close()
            }
        }
    }

    /**
     * Overriding this to false skips the close-bus subscription.
     */
    open val shouldCloseView: Boolean = true

}
