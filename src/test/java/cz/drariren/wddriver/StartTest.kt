package cz.drariren.wddriver

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cz.drariren.wddriver.ui.login.LoginActivity
import cz.drariren.wddriver.workers.BleServiceLogCleanUpWorker
import cz.drariren.wddriver.workers.DownloadTripPurposesWorker
import cz.drariren.wddriver.workers.DownloadVehiclesWorker
import cz.drariren.wddriver.workers.RestartBleServiceWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StandInBackend
import java.io.File
import testing.forTheApp

/**
 * Starts the app as a phone does: the manifest's application (Robolectric has created it), its
 * providers, then the launcher activity, with the stand-in backend; prints what the screen shows and
 * the scheduled workers, and saves the screen as target/start-screen.png. The README's start command
 * runs this class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /**
     * Created per test instance and shut down in close().
     */
    private val backend = StandInBackend().forTheApp()

    @After
    fun close() = backend.shutdown()

    @Test
    fun launcherShowsTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The host's part at process start: the manifest's providers (WorkManager's initializer,
        // the androidx.startup entry). WorkManager keeps one instance a JVM, so no other test creates them.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
            // Each provider is created with its ProviderInfo from the manifest, as the host does
            // before any activity starts.
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        // The launcher activity comes from the manifest's launch intent, so changing the
        // manifest's launcher changes what this test starts.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
            .setup().get()

        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // WorkManager tags each request with its worker's full class name, so the lookup is by
        // that name.
        val workers = listOf(DownloadVehiclesWorker::class, DownloadTripPurposesWorker::class, BleServiceLogCleanUpWorker::class, RestartBleServiceWorker::class)
            .associate { it.simpleName to WorkManager.getInstance(app).getWorkInfosByTag(it.java.name).get() }
        workers.forEach { (name, work) -> println("Scheduled: $name ${work.map { it.state }}") }
        // createBitmap throws for a zero width or height, which an unmeasured view has, so both
        // are kept at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the tests run in.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        assertEquals(LoginActivity::class.java, screen.javaClass)
        // Each worker needs exactly one request, queued or running. The message lists every state
        // when it fails.
        assertTrue(workers.toString(), workers.values.all { work -> work.single().state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING) })
    }

    /**
     * Collects the non-blank texts of visible TextViews depth-first. A hidden group hides its
     * whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
