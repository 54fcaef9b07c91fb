/*
 * Robolectric creates the manifest's App, so onCreate has already run when each test starts. The
 * first test checks the four notification channels, the stored version code and the session store
 * in the component, then deletes one channel and reruns onCreate. The second enables debug mode
 * and starts the debug tools.
 */
package cz.drariren.wddriver

import android.app.NotificationManager
import android.content.Context
import com.facebook.flipper.android.AndroidFlipperClient
import com.selvolio.driver.fleet.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startBuildsTheGraphAndCreatesTheFourChannelsOnce() {
        val app = RuntimeEnvironment.getApplication() as App
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        assertEquals(4, notifications.notificationChannels.size)
        assertEquals(BuildConfig.VERSION_CODE, app.mainSettingsStorage.getLastVersionCode())
        assertNotNull(App.component.sessionStore.get())

        notifications.deleteNotificationChannel("${BuildConfig.APPLICATION_ID}.notifications.driver")
        app.onCreate()
        // The second onCreate leaves 3 channels, so a rerun does not recreate the deleted one.
        assertEquals(3, notifications.notificationChannels.size)
    }

    @Test
    fun debugModeStartsTheDebugToolsWithoutACrash() {
        val app = RuntimeEnvironment.getApplication() as App
        // Debug mode is switched on before initDebugTools is called.
        app.debugSettingsStorage.setDebugModeEnabled(true)

        app.initDebugTools()

        // Exactly these two plugins are expected, in this order.
        assertEquals(listOf("Databases", "Network"), AndroidFlipperClient.getInstance(app).startedPlugins!!.map { it.getId() })
    }
}
