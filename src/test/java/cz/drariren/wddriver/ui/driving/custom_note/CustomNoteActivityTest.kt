/*
 * Opens the custom note screen with a prefilled note, appends text, and confirms through the menu
 * item. It then checks that the activity is finishing with RESULT_OK, that the full note comes
 * back as the custom_note_text extra, and that the bound BluetoothLeService counted one login. The
 * keys are saved and the service binder is registered before the activity is built.
 */
package cz.drariren.wddriver.ui.driving.custom_note

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.EditText
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import testing.COM_KEY
import testing.GROUP_KEY

@RunWith(RobolectricTestRunner::class)
class CustomNoteActivityTest {

    @Test
    fun theEditedNoteComesBackOnConfirm() {
        val app = RuntimeEnvironment.getApplication()
        // The screen binds the BLE service while it is shown (the service reads the unit keys).
        App.component.sessionStore.get().apply { saveDeviceMComKey(COM_KEY); saveGroupKey(GROUP_KEY) }
        val service = Robolectric.buildService(BluetoothLeService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), service.onBind(Intent()))
        val intent = Intent(app, CustomNoteActivity::class.java).putExtra("custom_note_text", "Do")
        // setup runs the activity through create, start and resume, so the field already holds the
        // note from the intent extra.
        val activity = Robolectric.buildActivity(CustomNoteActivity::class.java, intent).setup().get()
        val field = activity.findViewById<EditText>(R.id.custom_note)
        assertEquals("Do", field.text.toString())
        // append keeps the prefilled text, so the note becomes "Do skladu".
        field.append(" skladu")

        // The menu handler is called directly with a fake item carrying the confirm id.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.custom_note_confirm))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Do skladu", shadowOf(activity).resultIntent.getStringExtra("custom_note_text"))
        // loginCount is read from the same service instance that was registered for binding.
        assertEquals(1, service.loginCount)
    }
}
