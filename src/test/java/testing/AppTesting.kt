package testing

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import cz.drariren.wddriver.App
import cz.drariren.wddriver.preferences.debug_settings.`DebugSettingsPref$$Impl`
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import session.SessionStore
import session.UserSession
import stubs.backend.StandInBackend
import java.time.Duration

/** Starts the stand-in backend and points the app's API endpoint setting at it. */
fun StandInBackend.forTheApp(): StandInBackend = start().also {
    // Only the stored setting changes here, so run this before the code under test makes its first
    // request.
    `DebugSettingsPref$$Impl`(RuntimeEnvironment.getApplication()).apiEndpoint(url())
}

/**
 * Runs the main looper until the check holds, while the app's other threads (IO, timers, the
 * stand-in backend) work; 10 s at most. With [clock] the looper's clock moves on 20 ms a step, so
 * delayed posts come due.
 */
fun waitFor(clock: Boolean = false, failure: () -> String = { "timed out" }, check: () -> Boolean) {
    // 500 steps of idle plus a 20 ms sleep give about 10 s. With clock, the looper's time also
    // moves 500 × 20 ms = 10 s.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).run { if (clock) idleFor(Duration.ofMillis(20)) else idle() }
        // The looper runs before each check, so main-thread posts from the other threads are
        // handled first.
        if (check()) return
        // The sleep is real time, which lets the IO threads and the backend make progress.
        Thread.sleep(20)
    }
    // failure is built only on timeout, so it may read state that is expensive to gather.
    throw AssertionError(failure())
}

/** The unit keys that the phone and the stand-in units share. */
const val COM_KEY = "00112233445566778899aabbccddeeff"
const val GROUP_KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f0"

/** Bluetooth on and permitted, and driver 42 logged in, with the phone's unit keys, in [store]. */
fun bluetoothDriver(store: SessionStore = App.component.sessionStore.get(), groupKey: String = GROUP_KEY): SessionStore {
    val app = RuntimeEnvironment.getApplication()
    // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are the runtime Bluetooth permissions from Android 12
    // on.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    return store.apply {
        // A non-empty token makes the session count as logged in.
        save(UserSession().apply { userId = 42; token = "t" })
        saveDeviceMID("phone-1")
        saveDeviceMComKey(COM_KEY)
        // groupKey lets a test store a group key other than the units' key.
        saveGroupKey(groupKey)
    }
}
