/*
 * Debug screen that sends raw text commands to a selected BLE unit and shows its responses. The
 * activity builds its presenter by hand and stores shared handles on it: it binds the Bluetooth LE
 * service between onStart and onStop and registers a broadcast receiver between onResume and
 * onPause. The DebugView callbacks update the response log, the unit title, the connect menu item
 * and whether input is enabled. The menu toggle connects or disconnects the selected unit's
 * address through the service's manager.
 */
package cz.drariren.wddriver.ui.debug

import android.app.Activity
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ActivityHelpers
import base.BaseActivity
import app.ble.BleUnit
import com.selvolio.driver.fleet.R
import com.google.android.material.button.MaterialButton
import cz.drariren.wddriver.App
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import app.ui.presenters.DebugBleReceiver
import app.ui.presenters.DebugView
import javax.inject.Inject

class DebugOptionsActivity : BaseActivity(), DebugView {
    companion object{
        const val DEFAULT_VALUE = 0
    }

    @Inject
    lateinit var presenter: DebugOptionsPresenter
    private var connectMenuItem: MenuItem? = null

    /**
     * The menu item is still null until the options menu is inflated, and the title change is then
     * skipped; any state other than connected shows Connect and disables input.
     */
    override fun onBleStateChanged(state: Int) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            connectMenuItem?.title = "Disconnect"
            setInputEnabled(true)
        } else {
            connectMenuItem?.title = "Connect"
            setInputEnabled(false)
        }
    }

    private fun setInputEnabled(isEnable: Boolean) {
        val editText = findViewById<EditText>(R.id.text_input)
        editText.isEnabled = isEnable

        val button = findViewById<MaterialButton>(R.id.send)
        button.isEnabled = isEnable
    }

    override fun close() { ActivityHelpers.finishScreen(this, null, 3) }

    /**
     * runOnUiThread lets these callbacks come from any thread; each response is appended on its
     * own line.
     */
    override fun appendLog(response: String) {
        runOnUiThread { findViewById<TextView>(R.id.responses).append("$response\n") }
    }

    override fun showDevice(device: BleUnit) {
        runOnUiThread {
            findViewById<TextView>(R.id.selected_unit_title).text = "${device.name} (${device.address})"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = App.component
        // The presenter is built here directly, which replaces the injected field; it must be
        // attached before the observer below casts presenter.view to a LifecycleOwner.
        presenter = DebugOptionsPresenter(appComponent.createDevicesManager(),
                appComponent.sessionStore.get(),
                appComponent.closeActivityBus.get())

        presenter.attachView(this)

        setContentView(R.layout.activity_debug_options)

        // Sends the input text as typed; nothing happens while the service is unbound or has no
        // manager.
        findViewById<MaterialButton>(R.id.send).setOnClickListener {
            val command = findViewById<EditText>(R.id.text_input).text.toString()
            presenter.bluetoothService?.bluetoothManager?.sendCommand(command)
        }

        // Input stays disabled until a connected state is reported.
        setInputEnabled(false)

        var permissionGranted = true
        // Without location permission the unit observer is not registered; a grant in
        // onRequestPermissionsResult recreates the activity, so this check runs again.
        if (!ActivityHelpers.hasPermission(this, ActivityHelpers.locationPermission())) {
            requestPermissions(arrayOf(ActivityHelpers.locationPermission()), 666)
            permissionGranted = false
        }
        if (permissionGranted) {
            presenter.devicesManager.devicesStorage.selectedUnit().observe(
                    presenter.view!! as LifecycleOwner, Observer<BleUnit?> { device ->
                presenter.selectedDevice = device
                device?.let { presenter.view?.showDevice(it) }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.debug_menu, menu)
        // Kept so that onBleStateChanged can retitle it later.
        connectMenuItem = menu?.findItem(R.id.device_connect_toggle)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.device_connect_toggle -> {
                // Acts only when a unit with an address is selected and the service is bound;
                // states other than connected or disconnected, such as connecting, match no branch
                // and change nothing.
                val device = presenter.selectedDevice
                val address = device?.address
                address?.let {
                    presenter.bluetoothService?.bluetoothManager?.let {
                        when (it.connectionState) {
                            BluetoothProfile.STATE_CONNECTED -> {
                                // Connected: resets the connection state, then sets connectAllowed
                                // back to true.
                                it.resetConnectionState()
                                it.connectAllowed = true
                            }
                            BluetoothProfile.STATE_DISCONNECTED -> {
                                // Disconnected: clears connectAllowed, then connects to the
                                // selected address.
                                it.connectAllowed = false
                                it.connectToAddress(address)
                            }
                        }
                    }
                }
                // Returns true for the toggle even when nothing was done.
                return true
            }
        }
        return false
    }

    override fun onPause() {
        // Unregisters the receiver that onResume registered, so registration follows the
        // resume-pause cycle.
        super.onPause()
        (presenter.view as Activity?)?.unregisterReceiver(presenter.receiver)
        presenter.receiver = null
    }

    /**
     * Recreating reruns onCreate, which then registers the unit observer. The retry branch ignores
     * the request code and fires only on an empty result while the permission is still missing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 666 && !grantResults.isEmpty()
                && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            // permission was granted, yay!
            recreate()
        } else if (grantResults.isEmpty() && !ActivityHelpers.hasPermission(this, ActivityHelpers.locationPermission())) {
            // The request was cancelled without an answer, so prompt the user again; a refusal
            // is not asked again at once.
            requestPermissions(arrayOf(ActivityHelpers.locationPermission()), 666)
        }
    }

    override fun onResume() {
        super.onResume()
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of the receiver for these
        // five actions.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.selvolio.driver.fleet_user_logout")
        intentFilter.addAction("com.selvolio.driver.fleet_passenger_login")
        intentFilter.addAction("com.selvolio.driver.fleet_driver_login")
        intentFilter.addAction("com.selvolio.driver.fleet_unit_response")
        intentFilter.addAction("com.selvolio.driver.fleet_ble_conn_state_changed")

        // A new receiver is built on each resume, because onPause nulls the field.
        presenter.receiver = DebugBleReceiver(presenter)
        (presenter.view as Activity?)?.let { ContextCompat.registerReceiver(it, presenter.receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED) }
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if needed; serviceConnection fills
        // presenter.bluetoothService once the bind completes.
        val gattServiceIntent = Intent(presenter.view as Activity?, BluetoothLeService::class.java)
        (presenter.view as Activity?)?.bindService(gattServiceIntent, presenter.serviceConnection,
                BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Decrements the service's loginCount before unbinding, but only while the service is
        // connected.
        presenter.bluetoothService?.let {
            it.loginCount = it.loginCount - 1
        }
        (presenter.view as Activity?)?.unbindService(presenter.serviceConnection)
        // Cleared so that the send and toggle actions do nothing until the next bind.
        presenter.bluetoothService = null
    }
}
