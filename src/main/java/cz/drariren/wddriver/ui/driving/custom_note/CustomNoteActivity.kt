/*
 * Shows an editable note passed in through the "custom_note_text" intent extra and hands the
 * presenter's noteText back as a RESULT_OK activity result under the same key. onCreate injects
 * the presenter, attaches this activity as its view, seeds both the presenter and the text field,
 * and only then attaches a CustomNoteTextWatcher. Back, the up arrow and the confirm menu item all
 * go through close, so they all return the same result. onStart and onStop forward to the
 * presenter, which keeps the Bluetooth service bound while the screen is started.
 */
package cz.drariren.wddriver.ui.driving.custom_note

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.showUpArrow
import androidx.lifecycle.finishWithResult
import androidx.lifecycle.hideKeyboard
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import kotlinx.android.synthetic.main.activity_custom_note.*
import base.BaseActivity
import app.customnote.NoteListener
import app.customnote.CustomNoteTextWatcher
import javax.inject.Inject

class CustomNoteActivity : BaseActivity(), NoteListener {

    @Inject
    lateinit var presenter: CustomNotePresenter

    // ----- Handlers ------------------------------------------------------------------------- //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the presenter is touched, because the lateinit property throws
        // UninitializedPropertyAccessException until injection fills it.
        App.component.inject(this)

        presenter.attachView(this)

        // The layout has to exist before the seeding below, since onNoteChanged writes into the
        // custom_note view.
        setContentView(R.layout.activity_custom_note)

        presenter.apply {
            // The !! throws a NullPointerException if the starting intent has no such extra, so
            // every caller must supply it.
            val note = intent.getStringExtra("custom_note_text")!!

            noteText = note
            // view is this activity (attached above), so this fills the field with the incoming
            // text.
            view?.onNoteChanged(note)
        }

        // Added after seeding, so the initial fill is not delivered to the watcher.
        custom_note.addTextChangedListener(
                CustomNoteTextWatcher(this)
        )

        title = getString(R.string.activity_custom_note_title)
        showUpArrow(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.custom_note_menu, menu)
        return true
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    /**
     * Back is not a cancel here: it finishes with RESULT_OK like the confirm item.
     */
    override fun onBackPressed() {
        close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                close()
                true
            }
            R.id.custom_note_confirm -> {
                close()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    // ----- Methods -------------------------------------------------------------------------- //

    override fun close() {
        hideKeyboard()
        finishWithResult(Activity.RESULT_OK,
            Pair("custom_note_text", presenter.noteText)
        )
    }

    /**
     * Replaces the whole text and moves the cursor to the end, e.g. "abc" leaves the selection at
     * 3. clear and append each raise their own text change events for any attached watcher.
     */
    override fun onNoteChanged(newNote: String) {
        custom_note.text?.clear()
        custom_note.text?.append(newNote)
        custom_note.setSelection(newNote.length)
        custom_note.requestFocus()
    }
}
