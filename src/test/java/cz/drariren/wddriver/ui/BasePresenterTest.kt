/*
 * Checks BaseActivityPresenter through two helpers: a Screen, which is a LifecycleOwner that
 * starts RESUMED and counts its close calls, and a Presenter with one attached Manager. One test
 * posts on CloseActivityBus and checks which screens close. The other takes the screen through a
 * pause and checks that the manager still runs coroutines. Posted work runs only when the main
 * looper is idled.
 */
package cz.drariren.wddriver.ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.login.BaseManager
import base.BaseView
import buses.CloseActivityBus
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BasePresenterTest {

    private class Screen : LifecycleOwner, BaseView {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
        var closed = 0
        override fun close() { closed++ }
    }

    private class Manager : BaseManager<Any>()

    private class Presenter(bus: CloseActivityBus, val manager: Manager) : BaseActivityPresenter<Screen>(bus) {
        /**
         * Each call sets loading, so the final assertion sees true only if this runs again after
         * the pause.
         */
        override fun getAttachedManagers() = listOf(manager.apply { loading = true })
    }

    @Test
    fun closeBusClosesOpenScreensButNotScreensOpenedLater() {
        val bus = CloseActivityBus()
        val open = Screen()
        Presenter(bus, Manager()).attachView(open)

        // The post comes before the later screen is attached, and the looper is idled only after
        // both, so the later screen would close if the bus replayed earlier posts.
        bus.post(Unit)
        val later = Screen()
        Presenter(bus, Manager()).attachView(later)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, open.closed)
        assertEquals(0, later.closed)
    }

    @Test
    fun managerWorksAgainAfterThePauseThatResetIt() {
        val manager = Manager()
        val screen = Screen()
        Presenter(CloseActivityBus(), manager).attachView(screen)
        // Dropping to STARTED and returning to RESUMED makes the pause and the resume.
        screen.registry.currentState = Lifecycle.State.STARTED
        screen.registry.currentState = Lifecycle.State.RESUMED

        var ran = false
        manager.launch { ran = true }
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ran)
        assertTrue(manager.loading)
    }
}
