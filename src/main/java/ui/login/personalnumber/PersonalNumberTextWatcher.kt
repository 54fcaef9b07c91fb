/*
 * On each text change the watcher looks up the button in the activity and recomputes its enabled
 * flag and alpha; the other two callbacks do nothing.
 */
package ui.login.personalnumber

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.button.MaterialButton
import cz.drariren.wddriver.R
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity

/** Enables the confirm button only for non-blank input and dims it otherwise. */
class PersonalNumberTextWatcher(@JvmField val activity: PersonalNumberPromptActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.findViewById<MaterialButton>(R.id.confirm_button).isEnabled =
            !(s?.trim().isNullOrBlank())
        // Alpha reads back the enabled flag set just above, so these two assignments must stay in
        // this order; for example, "  " gives disabled and 0.5.
        activity.findViewById<MaterialButton>(R.id.confirm_button).alpha =
            if (activity.findViewById<MaterialButton>(R.id.confirm_button).isEnabled) {
                1.0f
            } else {
                0.5f
            }
    }
}
