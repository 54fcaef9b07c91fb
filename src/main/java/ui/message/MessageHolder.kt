/*
 * Holds a message's text view, optional presenter and mutable flag.
 */
package ui.message

import android.widget.TextView
import presenter.MessagePresenter

class MessageHolder(val presenter: MessagePresenter?, val messageTextView: TextView) {
    var flagged: Boolean = false
}
