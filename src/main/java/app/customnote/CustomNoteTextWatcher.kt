/*
 * Mirrors every edit in the note field into the activity presenter's noteText, so the presenter
 * holds the latest typed text.
 */
package app.customnote

import android.text.Editable
import android.text.TextWatcher
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity

class CustomNoteTextWatcher(private val activity: CustomNoteActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // A null sequence becomes the string "null" through Kotlin's nullable toString.
        activity.presenter.noteText = s.toString()
    }
    override fun afterTextChanged(s: Editable?) {
    }
}
