/*
 * Adapts a plain callback to a LiveData Observer, passing each value straight through whatever
 * kind holds.
 */
package app.common

import androidx.lifecycle.Observer

class CallbackObserver(
    private val callback: (Any?) -> Unit,
    private val kind: Int,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            else -> callback(value)
        }
    }
}
