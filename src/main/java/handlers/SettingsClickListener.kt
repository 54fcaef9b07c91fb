/*
 * Starts the settings activity through an explicit intent built from the clicked view's own
 * context.
 */
package handlers

import android.content.Intent
import android.view.View
import cz.drariren.wddriver.ui.settings.SettingsActivity

/** Opens the settings screen. */
class SettingsClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        view.context.startActivity(Intent(view.context, SettingsActivity::class.java))
    }
}
