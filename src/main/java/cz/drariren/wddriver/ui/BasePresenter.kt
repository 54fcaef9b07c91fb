/*
 * Lifecycle-aware presenter core: attachView stores the view and then calls the subclass hook,
 * which registers the presenter so that ON_RESUME, ON_PAUSE and ON_DESTROY drive the manager
 * check, the manager resets and teardown. Coroutines launched from the presenter run on the main
 * thread under one Job, which destroy cancels.
 */
package cz.drariren.wddriver.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import events.EventSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import timber.log.Timber
import app.login.BaseManager
import kotlin.coroutines.CoroutineContext

abstract class BasePresenter<T> : LifecycleObserver, CoroutineScope {

    var view: T? = null

    private val scope = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope

    private var attachedManagers: List<BaseManager<*>> = listOf()
    protected abstract fun getAttachedManagers(): List<BaseManager<*>>

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAttach() {
        attachedManagers = getAttachedManagers()
        // Throws when any attached manager's loading flag is false; an empty list always passes.
        if (attachedManagers.any { !it.loading }) {
            throw RuntimeException(
                "Managers returned by getAttachedManagers() must be attached")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = destroy()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDetach() {
        attachedManagers.forEach { it.reset() }
    }

    fun attachView(view: T) {
        if (Timber.treeCount() > 0) Timber.d("Attached presenter: $this")
        // The view must be set before onAttachView, because subclass hooks read it to register
        // lifecycle observers and subject subscriptions.
        this.view = view
        onAttachView()
    }

    protected abstract fun onAttachView()

    open fun destroy() {
        view = null
        coroutineContext.cancel()
    }

    /**
     * Subscribes only when the view is a LifecycleOwner; with callNow the callback also runs once
     * at once with null.
     */
    fun observeSubject(subject: EventSubject, callNow: Boolean, callback: (Unit?) -> Unit) {
        (view as? LifecycleOwner)?.let {
            subject.observe(it, Observer { value -> callback(value) })
        }
        if (callNow) {
            callback(null)
        }
    }

    fun requireView(): T = view ?: throw IllegalStateException(
        "Presenter $this not attached to a view.")

}
