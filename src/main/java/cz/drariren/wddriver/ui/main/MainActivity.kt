/*
 * Runs the driver app's main screen: it builds a MainPresenter from the App component, attaches
 * itself as the MainView, and wires up the vehicle list, the swipe-to-refresh control and a
 * Bluetooth-off indicator. Lifecycle callbacks work in pairs that must stay balanced. onStart
 * binds BluetoothLeService and starts a two-second refresh timer, and onStop undoes both. onResume
 * registers a BLE state receiver, and onPause unregisters it. The shared state sits in presenter
 * fields that these callbacks set and clear, while results from the driving, login and location
 * screens return through onActivityResult.
 */
package cz.drariren.wddriver.ui.main

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.lifecycle.ActivityHelpers
import androidx.room.TwoArgRunnable
import androidx.transition.TransitionManager
import app.main.callbacks.ConnectionCheckCallback
import app.main.callbacks.LoadUserContinuation
import app.main.callbacks.MainActivityClickListener
import app.main.callbacks.MainActivityRunnable
import app.main.callbacks.MainView
import app.main.callbacks.PresenterBroadcastReceiver
import app.main.callbacks.PresenterSyncCoroutine
import app.main.callbacks.RefreshTimerTask
import app.ui.presenters.PresenterObserver
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R.id
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.debug.DebugOptionsActivity
import cz.drariren.wddriver.ui.driverbehaviour.DriverBehaviourActivity
import cz.drariren.wddriver.ui.driving.DrivingActivity
import cz.drariren.wddriver.ui.login.LoginActivity
import cz.drariren.wddriver.ui.main.controller.VehiclesListController
import cz.drariren.wddriver.ui.settings.SettingsActivity
import cz.drariren.wddriver.ui.test.BleTestActivity
import driving.handlers.BluetoothEnabledRunnable
import cz.drariren.wddriver.ui.main.data.MainState
import javax.inject.Inject
import java.util.Timer
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.BaseActivity
import timber.log.Timber

class MainActivity : BaseActivity(), MainView {

    /**
     * Public, and handed to the recycler in onCreate as its controller.
     */
    val vehiclesController = VehiclesListController()
    /**
     * Created with no arguments, so it binds to the looper of the thread building the activity,
     * the main thread.
     */
    private val handler = Handler()

    /**
     * Assigned by hand in onCreate rather than read from injection; being lateinit, any access
     * before onCreate throws.
     */
    @Inject
    lateinit var presenter: MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component = App.component

        // Each dependency is fetched from App.component at creation time, so a new presenter is
        // built for every new activity instance.
        presenter = MainPresenter(
            component.bleUnitsStorage.get(),
            component.sessionStore.get(),
            component.createGetVehiclesManager(),
            component.debugSettingsStorage.get(),
            component.bleServiceLogStorage.get(),
            component.mainSettingsStorage.get(),
            application as App,
            component.loggedOutBus.get(),
            component.createObveZaManager(),
            component.closeActivityBus.get()
        )

        // Must come before the subscriptions below, which reach the view through the presenter.
        presenter.attachView(this)

        presenter.observeSubject(presenter.loggedOutBus, false, ConnectionCheckCallback(presenter))

        // Observes with the attached view as lifecycle owner, so this must follow attachView; the
        // data comes while the screen is started, through the one observer.
        presenter.bleServiceLogStorage.getLiveData()
            .observe(presenter.requireView(), PresenterObserver(presenter, 1))

        // Started here as well as in onStart, which calls ensureServiceRunning again just before
        // binding.
        BluetoothLeService.ensureServiceRunning(this)

        // The theme has to be set before setContentView, or the inflated views would not pick it
        // up.
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_main)

        // Passing bt_indicator as parent supplies layout params, and attachToRoot false means the
        // view is added explicitly below.
        val indicatorView = layoutInflater.inflate(R.layout.bt_off_indicator, bt_indicator, false)
        // The !! turns a missing bt_icon in the layout into a NullPointerException here.
        indicatorView.findViewById<ImageView>(id.bt_icon)!!
            .setOnClickListener(MainActivityClickListener(this, 2))
        bt_indicator.addView(indicatorView)
        recycler.setItemSpacingDp(8)
        recycler.setController(vehiclesController)
        swiperefresh.setOnRefreshListener { presenter.onRefresh() }
        swiperefresh.setColorSchemeResources(R.color.white)
        swiperefresh.setProgressBackgroundColorSchemeResource(R.color.colorPrimary)
        settings.setOnClickListener(MainActivityClickListener(this, 0))
        driverBehaviour.setOnClickListener(MainActivityClickListener(this, 1))
        // Posted rather than run, so it executes after onCreate returns and the view hierarchy is
        // set.
        handler.post(MainActivityRunnable(this, 0))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        val settingsIcon = menu?.findItem(R.id.settings)
        settingsIcon?.setIcon(getDrawable(R.drawable.ic_round_settings))
        // Returning true makes the menu visible.
        return true
    }

    /**
     * Routed through presenter.view, which is this activity. It returns true for every item,
     * including ids it does not handle.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.debug_options_menu -> {
                presenter.view?.openDebugOptions()
            }
            R.id.settings -> {
                presenter.view?.openSettings()
            }
        }
        return true
    }

    override fun onDestroy() {
        // Detaches the adapter before the presenter is destroyed, so the recycler stops holding
        // the controller's adapter.
        recycler.adapter = null
        presenter.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        if (!presenter.userSessionStorage.isLoggedIn()) {
            presenter.view?.navigateToLogin()
        } else {
            presenter.view?.setDriverName(presenter.userSessionStorage.currentDriver()?.fullName)
            // Together with the same launch in onStart, a normal start of a logged-in session
            // loads the user twice.
            presenter.launch(Dispatchers.IO, block = LoadUserContinuation(presenter))

            if (presenter.firstRun) {
                presenter.view?.checkPermissions()
            }
        }

        val bleFilter = IntentFilter("com.selvolio.driver.fleet_ble_state_changed")
        // A new receiver is made on each resume, because onPause nulls the previous one.
        presenter.bleStateReceiver = PresenterBroadcastReceiver(presenter)

        (presenter.view as Activity?)?.registerReceiver(presenter.bleStateReceiver, bleFilter)

        // Set after the session check, so the permission check above runs only on a resume that
        // follows an earlier one, never on the first.
        presenter.firstRun = true
    }

    override fun onPause() {
        super.onPause()

        (presenter.view as Activity?)?.unregisterReceiver(presenter.bleStateReceiver)
        // Unregistering must mirror the registration in onResume; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        presenter.bleStateReceiver = null
    }

    override fun onStart() {
        super.onStart()
        presenter.launch(Dispatchers.IO, block = LoadUserContinuation(presenter))

        val gattServiceIntent = Intent(presenter.view as Activity?, BluetoothLeService::class.java)
        (presenter.view as Activity?)?.apply {
            BluetoothLeService.ensureServiceRunning(this)
            bindService(gattServiceIntent, presenter.serviceConnection, BIND_AUTO_CREATE)
        }

        // Timer(false) runs on a non-daemon background thread. With delay 0 and period 2000,
        // RefreshTimerTask fires at once and then every 2 s, off the main thread. A cancelled
        // Timer cannot be rescheduled, so each onStart creates a fresh one.
        presenter.refreshTimer = Timer(false).apply {
            scheduleAtFixedRate(
                RefreshTimerTask(presenter), 0, 2000
            )
        }
    }

    override fun onStop() {
        super.onStop()

        // Lowers the service's login count by one, but only while a bound service is held.
        presenter.bluetoothService?.apply {
            setLoginCount(loginCount - 1)
        }

        (presenter.view as Activity?)?.unbindService(presenter.serviceConnection)
        presenter.bluetoothService = null

        // Any throwable is logged, so the rest of onStop still runs and lastFetchTime is still
        // cleared.
        try {
            presenter.refreshTimer?.cancel()
            presenter.refreshTimer = null
        } catch (t: Throwable) {
            Timber.e(t)
        }

        // Cleared so no fetch time is kept across a stop.
        presenter.lastFetchTime = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Results are told apart by request code first: the two driving codes and
        // REQUEST_LOCATION_SETTINGS must stay distinct, or a result would reach the wrong branch.
        if (requestCode == DRIVING_ACTIVITY_REQUEST_CODE_ALREADY_LOGGED_IN && resultCode == RESULT_OK) {
            // The returned address is read but not used.
            data?.getStringExtra("address")
        } else if ((requestCode == DRIVING_ACTIVITY_REQUEST_CODE_ALREADY_LOGGED_IN || requestCode == DRIVING_ACTIVITY_REQUEST_CODE_INIT)
            && resultCode == 10
        ) {
            // A result code of 10 from either driving request starts a sync on
            // Dispatchers.Default. A RESULT_OK from request 0x1336 matches neither driving branch
            // and falls to super.
            presenter.launch(Dispatchers.Default, block = PresenterSyncCoroutine(presenter))
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // After location is turned on, these presenter fields are reset before the view
                // is told.
                presenter.locationResolution = null
                presenter.firstRun = false
                presenter.resolveOnFailure = false
                presenter.view?.onLocationEnabled()
            } else {
                presenter.view?.onLocationDisabled()
            }
        } else {
            // Also receives the login result, since its code 1638 matches none of 0x1336, 0x1337
            // or 18.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>, grantResults: IntArray
    ) {
        // An empty grantResults array, as when the request is interrupted, skips both branches.
        // Only the first entry is checked, which matches requestPermission asking for a single
        // permission.
        if (requestCode == BLE_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            presenter.firstRun = false
            // Unlike the location-enabled path, a granted permission turns resolveOnFailure on
            // before the location check.
            presenter.resolveOnFailure = true
            presenter.checkLocationEnabled()
        } else if (requestCode == BLE_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            grantResults.first()
        }
    }

    /**
     * Touches views directly, so it must be called on the main thread; it stops the refresh
     * spinner before showing the snackbar.
     */
    override fun showVehiclesLoadError() {
        swiperefresh.isRefreshing = false
        ActivityHelpers.showSnackbar(this, root, getString(R.string.downloading_vehicles_failed))
    }

    override fun showNoConnectionError() {
        swiperefresh.isRefreshing = false
        ActivityHelpers.showSnackbar(this, root, getString(R.string.downloading_vehicles_failed_no_connection))
    }

    /**
     * Uses runOnUiThread, so the presenter may call it from any thread.
     */
    override fun onLocationEnabled() {
        runOnUiThread(BluetoothEnabledRunnable(this, 2))
    }

    override fun close() {
        // Back presses are routed here too, so back always goes through finishScreen instead of
        // the default handling.
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun onLocationDisabled() {
        runOnUiThread(MainActivityRunnable(this, 1))
    }

    override fun navigateToLogin() {
        ActivityHelpers.startScreenForResult(this, LoginActivity::class, 1638)
    }

    override fun setDriverName(name: String?) {
        // A null name is passed into the format string unchanged.
        driverName.text = getString(R.string.welcome_driver, name)
    }

    override fun onBackPressed() {
        close()
    }

    override fun checkPermissions() {
        runOnUiThread(MainActivityRunnable(this, 2))
    }

    override fun openDebugOptions() {
        ActivityHelpers.startScreen(this, DebugOptionsActivity::class)
    }

    override fun openSettings() {
        ActivityHelpers.startScreen(this, SettingsActivity::class)
    }

    override fun openDriverBehaviour() {
        ActivityHelpers.startScreen(this, DriverBehaviourActivity::class)
    }

    override fun showBtIndicator() {
        // showSwipeRefresh is the mirror image: each hides one of bt_indicator and swiperefresh,
        // starts a delayed transition on root and shows the other.
        ActivityHelpers.hide(swiperefresh)
        TransitionManager.beginDelayedTransition(root, null)
        ActivityHelpers.show(bt_indicator)
    }

    /**
     * Sends device_id, is_driving and has_ble_sensor. REORDER_TO_FRONT brings an existing
     * DrivingActivity instance forward instead of stacking a new one, and results return under
     * 0x1336.
     */
    override fun startDriving(deviceId: String, hasBleSensor: Boolean, isDriving: Boolean) {
        val intent = Intent(this, DrivingActivity::class.java)
        ActivityHelpers.putExtras(
            intent,
            arrayOf<Pair<String, Any>>(
                Pair("device_id", deviceId),
                Pair("is_driving", isDriving),
                Pair("has_ble_sensor", hasBleSensor)
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivityForResult(intent, DRIVING_ACTIVITY_REQUEST_CODE_INIT)
    }

    /**
     * Unlike startDriving, it sends no is_driving extra and marks the intent with the
     * already_logged_in action. Results return under 0x1337, whose RESULT_OK case takes the first
     * branch of onActivityResult.
     */
    override fun startDrivingAlreadyLoggedIn(address: String, hasBleSensor: Boolean) {
        val intent = Intent(this, DrivingActivity::class.java)
        ActivityHelpers.putExtras(
            intent,
            arrayOf<Pair<String, Any>>(
                Pair("device_id", address),
                Pair("has_ble_sensor", hasBleSensor)
            )
        )
        intent.action = "already_logged_in"
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivityForResult(intent, DRIVING_ACTIVITY_REQUEST_CODE_ALREADY_LOGGED_IN)
    }

    override fun openBleTest(deviceId: String) {
        val intent = Intent(this, BleTestActivity::class.java)
        ActivityHelpers.putExtras(intent, arrayOf<Pair<String, Any>>(Pair("device_id", deviceId)))
        startActivity(intent)
    }

    override fun showVehicles(state: MainState) {
        // Dispatched with runOnUiThread so a state delivered off the main thread can still update
        // the list.
        runOnUiThread(TwoArgRunnable(11, this, state))
    }

    override fun hideRefreshing() {
        swiperefresh.isRefreshing = false
    }

    override fun requestPermission(permission: String) {
        // Every permission request uses code 666, which onRequestPermissionsResult checks.
        requestPermissions(arrayOf(permission), BLE_PERMISSION_REQUEST_CODE)
    }

    override fun showSwipeRefresh() {
        ActivityHelpers.hide(bt_indicator)
        TransitionManager.beginDelayedTransition(root, null)
        ActivityHelpers.show(swiperefresh)
    }

    companion object {

        /**
         * 0x1336 and 0x1337 are 4918 and 4919. These, 18, 666 and the login code 1638 must all
         * stay distinct to keep results apart.
         */
        private val DRIVING_ACTIVITY_REQUEST_CODE_INIT = 0x1336
        private val DRIVING_ACTIVITY_REQUEST_CODE_ALREADY_LOGGED_IN = 0x1337
        val REQUEST_LOCATION_SETTINGS = 18
        val BLE_PERMISSION_REQUEST_CODE = 666
        val UNUSED_INT_ZERO = 0
    }
}
