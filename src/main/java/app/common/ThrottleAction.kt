/*
 * Debounces calls: each one cancels the pending action and reposts it. The action therefore runs
 * once, throttleTime ms after the last call.
 */
package app.common

import android.os.Handler

class ThrottleAction(val handler: Handler, val action: Runnable, val throttleTime: Long) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        handler.removeCallbacks(action)
        handler.postDelayed(action, throttleTime)
    }
}
