package adapters

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Holds the list a screen shows; message 1 on [updateHandler] replaces it with the message's list.
 */
class MuStreamsManager<T>(val items: ArrayList<T>) {

    var enabled = false

    val updateHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            // Messages other than 1, and every message while enabled is false, leave items
            // unchanged.
            if (message.what == 1 && enabled) {
                @Suppress("UNCHECKED_CAST")
                val newItems = message.obj as List<T>
                // The list is refilled in place, so items stays the same instance for anyone
                // holding it.
                items.clear()
                items.addAll(newItems)
            }
        }
    }
}
