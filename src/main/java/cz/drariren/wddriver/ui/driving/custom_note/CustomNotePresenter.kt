/*
 * Holds the note text for the custom note screen and keeps a binding to BluetoothLeService while
 * the screen is started. onStart casts the view to an Activity, calls ensureServiceRunning and
 * binds with BIND_AUTO_CREATE. BluetoothConnection then stores the service taken from the binder
 * and calls onServiceStarted. onStop decrements the service's loginCount, unbinds and drops the
 * reference. No managers are attached.
 */
package cz.drariren.wddriver.ui.driving.custom_note

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.BaseActivityPresenter
import buses.CloseActivityBus
import app.login.BaseManager
import app.customnote.NoteListener
import javax.inject.Inject

class CustomNotePresenter @Inject constructor(
    closeActivityBus: CloseActivityBus
) : BaseActivityPresenter<NoteListener>(closeActivityBus) {

    // ----- Fields --------------------------------------------------------------------------- //

    val connection = BluetoothConnection()
    /**
     * Non-null only between onServiceConnected and the next onStop or onServiceDisconnected.
     */
    var bluetoothService: BluetoothLeService? = null
    /**
     * Written by the activity from the intent extra and read back when it closes.
     */
    var noteText: String = ""

    // ----- Handlers ------------------------------------------------------------------------- //

    override fun getAttachedManagers(): List<BaseManager<*>> = listOf()

    // ----- Methods -------------------------------------------------------------------------- //

    fun onStart() {
        // The cast throws ClassCastException if the view is not an Activity. A null view skips
        // both the start and the bind.
        val activity = view as Activity?
        val intent = Intent(activity, BluetoothLeService::class.java)
        activity?.run {
            BluetoothLeService.Shared.ensureServiceRunning(this)
            bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    fun onStop() {
        // Decremented only if the connection arrived before stop. Otherwise the count is left
        // untouched.
        bluetoothService?.let { it.loginCount = it.loginCount - 1 }
        (view as Activity?)?.unbindService(connection)
        // Cleared so a later onStop does not decrement loginCount again.
        bluetoothService = null
    }

    // ----- Inner classes -------------------------------------------------------------------- //


    inner class BluetoothConnection : ServiceConnection {

        // ----- Handlers --------------------------------------------------------------------- //

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast succeeds only for the service's LocalBinder, as returned to a same-process
            // binding.
            bluetoothService = (service as BluetoothLeService.LocalBinder).service
            bluetoothService?.onServiceStarted()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Only the reference is dropped. The binding itself stays, and onStop still unbinds
            // it.
            bluetoothService = null
        }
    }
}
