/*
 * Contract for a lifecycle-aware screen that can dismiss itself.
 */
package debug.settings

import androidx.lifecycle.LifecycleOwner

interface DismissibleScreen : LifecycleOwner {
    fun close()
}
