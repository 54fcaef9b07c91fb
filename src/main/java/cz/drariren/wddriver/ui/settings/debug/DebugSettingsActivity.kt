/*
 * Hosts the debug settings screen in the same way the settings screen does. It reuses the
 * activity_settings layout, wires its back button and adds a DebugSettingsFragment into R.id.root.
 * As a DismissibleScreen it can be closed by the fragment's logic, and both close and the back key
 * finish it through ActivityHelpers.
 */
package cz.drariren.wddriver.ui.settings.debug

import android.os.Bundle
import androidx.lifecycle.ActivityHelpers
import base.BaseActivity
import com.selvolio.driver.fleet.R
import debug.settings.DebugSettingsFragment
import debug.settings.DismissibleScreen
import kotlinx.android.synthetic.main.activity_settings.*

class DebugSettingsActivity : BaseActivity(), DismissibleScreen {

    companion object {
        const val defaultFlag = 0
    }

    override fun close() {
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun onBackPressed() {
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_settings)

        back.setOnClickListener { close() }

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.add(R.id.root, DebugSettingsFragment(), "debug_settings")
        ft.commit()
    }
}
