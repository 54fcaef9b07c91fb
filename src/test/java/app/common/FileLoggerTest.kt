/*
 * Plants FileLogger into Timber under Robolectric, logs one debug and one verbose line, and reads
 * wdd-log-latest.html from the app's external logs folder, expecting the debug line there and the
 * verbose line absent.
 */
package app.common

import android.app.Application
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileLoggerTest {

    /**
     * Removing every planted tree after each test keeps this logger from receiving log calls made
     * by later tests in the same JVM.
     */
    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun writesDebugToTheLatestHtmlLogAndDropsVerbose() {
        val context = RuntimeEnvironment.getApplication()
        Timber.plant(FileLogger(context))
        Timber.d("unit 0A connected")
        Timber.v("verbose detail")

        val log = File(context.getExternalFilesDir("logs"), "wdd-log-latest.html").readText()
        assertTrue(log.contains("unit 0A connected"))
        assertFalse(log.contains("verbose detail"))
    }
}
