package ui.login.personalnumber

import android.view.View
import androidx.lifecycle.ActivityHelpers
import com.google.android.material.textfield.TextInputEditText
import cz.drariren.wddriver.R
import cz.drariren.wddriver.ui.login.personal_number.PersonalNumberPromptActivity

/**
 * Click handler of the personal number screen: action 0 confirms the entered number,
 * any other action cancels the prompt.
 */
class PersonalNumberClickListener(
    @JvmField val activity: PersonalNumberPromptActivity,
    @JvmField val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                ActivityHelpers.hideKeyboard(activity)
                // A null text is treated as empty, so the blank check below sees an empty string.
                val personalNumber = activity.findViewById<TextInputEditText>(R.id.personal_number).text?.toString()
                    ?: ""
                // Blank input sends no request; the number is trimmed before it reaches the
                // presenter.
                if (!personalNumber.isBlank()) {
                    activity.presenter.sendPersonalNumber(personalNumber.trim())
                }
            }
            else -> {
                // Any action value other than 0 takes this branch.
                ActivityHelpers.hideKeyboard(activity)
                // Back cancels the prompt, as the system back does.
                activity.onBackPressed()
            }
        }
    }
}
