/*
 * View callback contract that hands a changed note string to its implementer.
 */
package app.customnote

import base.BaseView

interface NoteListener : BaseView {
    fun onNoteChanged(note: String)
}
