/*
 * Runs the driving screen. It builds a DrivingPresenter from App.component, configures it from the
 * launching intent's action and extras, then inflates the layout and wires its buttons. The
 * presenter calls back through the DrivingView methods. Most of them post a handler runnable with
 * an integer code through runOnUiThread, so they may be called from any thread; the journey list
 * goes to the adapter's update handler instead. Lifecycle methods work in pairs: onResume
 * registers a LoginBroadcastReceiver kept on the presenter and onPause unregisters it, while
 * onStart binds BluetoothLeService (or marks the presenter active) and onStop reverses that.
 * Dialog listener classes at the end forward the user's answers to the presenter.
 */
package cz.drariren.wddriver.ui.driving

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ActivityHelpers
import androidx.room.TwoArgRunnable
import androidx.room.ThreeArgRunnable

import app.wd.sync.JourneyPurposesManager

import com.selvolio.driver.fleet.R

import cz.drariren.wddriver.App
import cz.drariren.wddriver.R.id
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import cz.drariren.wddriver.ui.main.MainActivity

import base.BaseActivity

import driving.handlers.BluetoothEnabledRunnable
import driving.handlers.DrivingClickListener
import driving.handlers.DrivingDialogRunnable
import driving.handlers.DrivingTaskRunnable
import driving.handlers.DrivingTimerRunnable
import driving.handlers.DrivingUiRunnable
import driving.handlers.DrivingView
import driving.handlers.LoginBroadcastReceiver
import handlers.SettingsClickListener

import timber.log.Timber

import adapters.MuStreamsManager

import model.PurposeItem
import app.common.CommandBuilder.TripType
import cz.drariren.wddriver.ui.driverbehaviour.DriverBehaviourActivity
import cz.drariren.wddriver.ui.driving.custom_note.CustomNoteActivity

import com.afollestad.materialdialogs.MaterialDialog

import java.util.ArrayList

import javax.inject.Inject

class DrivingActivity : BaseActivity(), DrivingView {

    /**
     * Created empty in onCreate after setContentView. showJourneyList feeds it through its
     * updateHandler, and resetPurposeSelection clears the selected flag on its items.
     */
    lateinit var adapter: MuStreamsManager<PurposeItem>

    @Inject
    lateinit var presenter: DrivingPresenter
    /**
     * Bound to the main looper in onCreate, so delayed DrivingTaskRunnable work runs on the UI
     * thread.
     */
    lateinit var handler: Handler

    /**
     * These flags are plain Java fields so the handler classes can read and write them; nothing in
     * this file changes them after initialisation.
     */
    @JvmField
    var isVisible = true
    @JvmField
    var dialog: MaterialDialog? = null
    @JvmField
    var paused = false

    companion object {

        /**
         * Shows the driver or passenger block according to presenter.session.isDriver and sets the
         * first info text. It returns without touching any view while pendingRoleChange is
         * non-null, unless actionsEnabled is true. Example: with a pending change and default
         * arguments nothing happens; with actionsEnabled = true it proceeds. It must run on the UI
         * thread after setContentView, because each findViewById result is used without a null
         * check.
         */
        fun updateRoleViews(activity: DrivingActivity, actionsEnabled: Boolean = false, driver: Boolean = true) {
            val presenter = activity.presenter
            if(presenter.pendingRoleChange == null || actionsEnabled) {

                val changeRole = activity.findViewById<LinearLayout>(id.change_role)
                changeRole.visibility = View.GONE

                // In driver mode the role content gets no click listener. In passenger mode a tap
                // goes to DrivingClickListener with code 6.
                if (presenter.session.isDriver) {
                    val passangerContent = activity.findViewById<LinearLayout>(id.role_passanger)
                    passangerContent.visibility = View.GONE

                    val driverContent = activity.findViewById<LinearLayout>(id.role_driver)
                    driverContent.visibility = View.VISIBLE

                    val content = activity.findViewById<FrameLayout>(id.role_content)
                    content.setOnClickListener(null)
                } else {
                    val driverContent = activity.findViewById<LinearLayout>(id.role_driver)
                    driverContent.visibility = View.GONE

                    val passangerContent = activity.findViewById<LinearLayout>(id.role_passanger)
                    passangerContent.visibility = View.VISIBLE

                    val content = activity.findViewById<FrameLayout>(id.role_content)
                    content.setOnClickListener(DrivingClickListener(activity, 6))
                }

                //set first text and actions
                val infoText1 = activity.findViewById<TextView>(id.info_text_1)
                // The driver argument is independent of session.isDriver. True gives the
                // tertiary-coloured hint with no click action; false gives the accent-coloured
                // sign-out text, clickable through code 7.
                if (driver) {
                    infoText1.text = activity.getString(R.string.activity_driving_bottom_info_text)
                    infoText1.setTextColor(ContextCompat.getColor(activity ,R.color.text_color_tertiary))
                    infoText1.setOnClickListener(null)
                } else {
                    infoText1.text = activity.getString(R.string.activity_driving_sign_out_from_trip_immediately)
                    infoText1.setTextColor(ContextCompat.getColor(activity ,R.color.colorAccent))
                    infoText1.setOnClickListener(DrivingClickListener(activity, 7))
                }
            }
        }
    }

    /**
     * Order matters. The presenter is built, attached and set up before setContentView, and view
     * lookups, adapter creation and loadData come only after the layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = Handler(mainLooper)
        val component = App.component
        presenter = DrivingPresenter(
            context = applicationContext,
            preferences = component.mainSettingsStorage.get(),
            sessionStore = component.sessionStore.get(),
            journeyPurposesManager = JourneyPurposesManager(
                component.createWdApiServiceClient(),
                component.sessionStore.get(),
                component.journeyPurposesStorage.get(),
                component.database.get(),
                component.createLogoutManager()
            ),
            repository = component.createObveZaManager(),
            database = component.database.get()
        )

        presenter.attachView(this)

        // A missing extra, or a null intent, falls back to an empty device id and to having a BLE
        // sensor.
        val deviceId = intent?.getStringExtra("device_id") ?: ""
        val hasSensor = intent?.getBooleanExtra("has_ble_sensor", true) ?: true

        // Only the presence of a saved state is checked; the freshly built presenter above is not
        // inspected.
        val presenterAlreadyInitialized = savedInstanceState != null

        // Recreated from a saved state without a BLE sensor: the screen hands the device back
        // (finishWithAddress sets the result with its address and finishes)
        if(!hasSensor && presenterAlreadyInitialized) {
            this.finishWithAddress(deviceId)
            return
        }

        // already_logged_in sets alreadyLoggedIn and leaves isDriving and forceLogin at the
        // presenter's own values. Every other action reads is_driving (default false) and counts
        // only force_login as a forced login.
        if(intent?.action == "already_logged_in") {
            presenter.deviceAddress = deviceId
            presenter.hasBleSensor = hasSensor
            presenter.alreadyLoggedIn = true
            presenter.setUp()
        } else {
            val isDriving = intent?.getBooleanExtra("is_driving",false) ?: false
            val forceLogin = intent?.action == "force_login"
            presenter.deviceAddress = deviceId
            presenter.isDriving = isDriving
            presenter.forceLogin = forceLogin
            presenter.hasBleSensor = hasSensor
            presenter.setUp()
        }

        // Called before setContentView so the inflated layout uses this theme.
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_driving)

        adapter=
            MuStreamsManager<PurposeItem>(
                ArrayList<PurposeItem>()
            )
        adapter.enabled=true
        // onCreate runs on the UI thread, so runOnUiThread executes the loading runnable at once.
        showLoading()
        // The passenger text is filled at start whatever the role; showRole may change the visible
        // views later.
        val loggedText = buildLoggedInText(true)

        val roleText = findViewById<TextView>(id.role_passanger_text)
        roleText.text = loggedText

        findViewById<ImageView>(id.back).setOnClickListener(DrivingClickListener(this, 2))
        findViewById<ImageView>(id.settings).setOnClickListener(SettingsClickListener())
        findViewById<ImageView>(id.driverBehaviour).setOnClickListener { ActivityHelpers.startScreen(this, DriverBehaviourActivity::class) }
        findViewById<ImageView>(id.icon).setOnClickListener(DrivingClickListener(this, 8))


        presenter.loadData()

        // Outside the already-logged-in path, the session's driver flag is copied from the intent
        // and showRole receives its inverse, so is_driving false shows the passenger role.
        if(!presenter.alreadyLoggedIn) {
            val isDriving = presenter.isDriving
            presenter.session.isDriver = isDriving
            presenter.view?.showRole(!isDriving)
        }


        // A forced login schedules DrivingTaskRunnable code 1 with the device id one second later.
        if(intent?.action == "force_login") {
            handler.postDelayed(DrivingTaskRunnable(this, deviceId, 1), 1000)
        }
    }

    /**
     * The view is detached before teardown so later presenter callbacks find no view.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Only force_login triggers a new login. Here is_driving defaults to true, unlike onCreate's
     * false, and login(true) runs at once, followed by task code 2 a second later. Every intent is
     * then stored, so later getIntent calls see the newest one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val deviceId = intent?.getStringExtra("device_id") ?: ""

        if(intent?.action == "force_login") {
            val isDriving = intent.getBooleanExtra("is_driving",true)
            val hasBleSensor = intent.getBooleanExtra("has_ble_sensor", true)
            presenter.view?.showLoading()
            presenter.isDriving = isDriving
            presenter.deviceAddress = deviceId
            presenter.hasBleSensor = hasBleSensor
            presenter.login(true)

            handler.postDelayed(DrivingTaskRunnable(this, deviceId, 2), 1000)
        }
        this.setIntent(intent)
    }

    /**
     * Unregisters the same receiver instance registered in onResume and clears the reference. The
     * cast requires presenter.view to be this activity and throws if it is null.
     */
    override fun onPause() {
        super.onPause()
        val context: Context = (presenter.view as Activity?)!!
        context.unregisterReceiver(presenter.loginReceiver)
        presenter.loginReceiver = null
    }


    override fun onResume() {
        super.onResume()

        // Listens for logout, passenger login, driver login and unit response actions.
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver to it.
        val intentFilter: IntentFilter = IntentFilter("com.selvolio.driver.fleet_user_logout")
        intentFilter.addAction("com.selvolio.driver.fleet_passenger_login")
        intentFilter.addAction("com.selvolio.driver.fleet_driver_login")
        intentFilter.addAction("com.selvolio.driver.fleet_unit_response")

        // A new receiver is made on each resume and stored on the presenter, so onPause
        // unregisters exactly this one.
        presenter.loginReceiver = LoginBroadcastReceiver(presenter)
        val context: Context = (presenter.view as Activity?)!!
        ContextCompat.registerReceiver(context, presenter.loginReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

    }

    /**
     * With a BLE sensor the service is started and bound through presenter.serviceConnection;
     * without one the presenter is only set active, which onStop mirrors with setActive(false).
     */
    override fun onStart() {
        super.onStart()
        if(presenter.hasBleSensor) {
            val intent = Intent(presenter.view as Activity?, BluetoothLeService::class.java)
            val context = presenter.view as Activity?
            if (context != null) {
                BluetoothLeService.ensureServiceRunning(context)
                // Bound with Context.BIND_AUTO_CREATE; ensureServiceRunning runs first so
                // the service is started as well as bound and outlives this activity's unbind in
                // onStop.
                context.bindService(intent, presenter.serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            presenter.setActive(true)
        }


    }

    /**
     * Stops presenter updates, then undoes onStart. With a sensor, a connected service's login
     * count drops by one (for example 2 becomes 1); a null bleService skips that, but unbind still
     * runs and the reference is cleared.
     */
    override fun onStop() {
        super.onStop()
        presenter.stopUpdates()
        if(presenter.hasBleSensor) {
            val service = presenter.bleService
            service?.setLoginCount(service.loginCount - 1)
            (presenter.view as Activity?)?.unbindService(presenter.serviceConnection)
            presenter.bleService = null
        } else {
            presenter.setActive(false)
        }
    }

    /**
     * Back and Up both finish with code 3; Up first starts MainActivity, clearing the activities
     * above it.
     */
    override fun onBackPressed() {
        ActivityHelpers.finishScreen(this, null, 3)
    }

    override fun onSupportNavigateUp(): Boolean {
        ActivityHelpers.startScreenClearingTop(this, MainActivity::class)
        ActivityHelpers.finishScreen(this, null, 3)
        return true
    }

    /**
     * Handled only for request code 1312 with RESULT_OK and a custom_note_text extra: the text
     * goes to DrivingTaskRunnable code 3 after 300 ms. Every other result goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1312) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("custom_note_text")) {
                val text = data.getStringExtra("custom_note_text") ?: ""
                handler.postDelayed(DrivingTaskRunnable(this,
                    text, 3), 300)

            } else
                super.onActivityResult(requestCode, resultCode, data)
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Like the dialog callbacks below, it passes its own code to DrivingDialogRunnable on the UI
     * thread.
     */
    override fun showNewDriverDialog() {
        runOnUiThread(
            DrivingDialogRunnable(this,
                1
            )
        )
    }

    override fun closeDialog() {
        runOnUiThread(DrivingDialogRunnable(this,
            2
        ))
    }


    override fun showDriverAlreadyLoggedDialog() {
        runOnUiThread(DrivingDialogRunnable(this,
            5
        ))
    }

    /**
     * Clears every notification this app has posted; each role-answer listener calls it before
     * answering.
     */
    fun cancelNotifications() {
        NotificationManagerCompat.from(this).cancelAll()
    }

    /**
     * Colours the part of mainText after the logged-in word plus one character in the accent
     * colour. Example: a 10-character word and a 30-character text give a span from 11 to 30.
     * mainText must be at least one character longer than loggedInWord, or setSpan throws.
     */
    fun buildLoggedInText(isPassenger: Boolean): SpannableString {

        val loggedInWord = if(isPassenger) getString(R.string.logged_in_as_passenger) else getString(R.string.logged_in_as_driver)


        val mainText = if(isPassenger) getString(R.string.activity_driving_logged_as_passenger_i_am_driver) else getString(R.string.activity_driving_logged_as_driver_i_am_passanger)
        val spannable = SpannableString(mainText)
        spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), loggedInWord.length + 1, mainText.length, 0)

        return spannable
    }

    /**
     * DrivingUiRunnable gets code 1 here with the role flag; setButtonEnabled uses code 0 with the
     * enable flag.
     */
    @SuppressLint("SetTextI18n")
    override fun showRole(isPassenger: Boolean) {
        runOnUiThread(DrivingUiRunnable(this, isPassenger, 1))
    }

    /**
     * The same timer runnable carries seconds with code 1, a text resource with code 0 and a
     * status icon with code 2.
     */
    override fun updateRemainingTime(seconds: Int) {
        runOnUiThread(DrivingTimerRunnable(this, seconds, 1))
    }

    override fun showInfoText(textRes: Int) {
        runOnUiThread(DrivingTimerRunnable(this, textRes, 0))
    }

    override fun showStatusIcon(statusIcon : Int){
        runOnUiThread(DrivingTimerRunnable(this, statusIcon, 2))
    }

    override fun close() {
        runOnUiThread(DrivingDialogRunnable(this,
            0
        ))
    }

    /**
     * Logs only when a Timber tree is planted.
     */
    override fun hideLoading() {
        if (Timber.treeCount() > 0) {
            Timber.d("STOP LOADING")
        }
        runOnUiThread(DrivingDialogRunnable(this,
            3
        ))
    }

    override fun showLoading() {
        if (Timber.treeCount() > 0) {
            Timber.d("START LOADING")
        }
        runOnUiThread(DrivingDialogRunnable(this,
            4
        ))
    }

    override fun showSwitchToDrivingDialog() {
        runOnUiThread(DrivingDialogRunnable(this,
            6
        ))
    }

    override fun setTripPurposes(items: List<PurposeItem>) {
        // Nothing to do on this screen
    }

    /**
     * The trip type goes to TwoArgRunnable with code 10.
     */
    override fun showPurposeType(type: TripType) {
        runOnUiThread(TwoArgRunnable(10, this, type))
    }

    override fun showSending() {
        runOnUiThread(DrivingDialogRunnable(this,
            7
        ))
    }

    override fun setButtonEnabled(enable: Boolean) {
        runOnUiThread(DrivingUiRunnable(this, enable, 0))
    }


    override fun showConnectionError() {
        runOnUiThread(DrivingDialogRunnable(this, 8))
    }

    /**
     * Either value may be null; both pass unchanged to ThreeArgRunnable with code 1.
     */
    override fun showDriverInfo(licensePlate: String?, tachoCardNumber: String?) {
        runOnUiThread(
            ThreeArgRunnable(
                this,
                licensePlate, tachoCardNumber, 1
            )
        )
    }

    /**
     * Any pending message 1 is removed before the new list is sent, so only the latest queued list
     * is delivered when updates come faster than the handler runs. This skips runOnUiThread;
     * delivery happens on the handler's own looper.
     */
    override fun showJourneyList(journeyList: List<PurposeItem>) {
        this.adapter.updateHandler.removeMessages(1)
        this.adapter.updateHandler.sendMessage(Message.obtain(this.adapter.updateHandler, 1,
            journeyList
        ))
    }

    /**
     * The empty state and onPurposesLoaded use BluetoothEnabledRunnable, with codes 0 and 1.
     */
    override fun showEmptyState() {
        runOnUiThread(BluetoothEnabledRunnable(this,
            0))

    }

    /**
     * The address reaches DrivingTaskRunnable with code 0; onCreate also uses this when recreated
     * without a sensor.
     */
    override fun finishWithAddress(address: String) {
        runOnUiThread(DrivingTaskRunnable(this,
            address, 0
        ))
    }

    override fun onPurposesLoaded() {
        runOnUiThread(BluetoothEnabledRunnable(this,
            1
        ))
    }

    /**
     * Only the flags change in place; nothing is sent to the adapter's update handler here.
     */
    override fun resetPurposeSelection() {
        adapter.items.forEach { it.selected = false }
    }

    // Dialog callbacks
    object DismissDialogListener : Function1<MaterialDialog, Unit> {
        override  fun invoke(dialog: MaterialDialog) {
            dialog.cancel()
        }
    }

    /**
     * This and the next three listeners follow one pattern: clear notifications, then pass true
     * for a yes or false for a no to presenter.onRoleAnswer.
     */
    class AlreadyLoggedYesListener(private val activity: DrivingActivity) : Function1<MaterialDialog, Unit> {
        override  fun invoke(dialog: MaterialDialog) {
            activity.cancelNotifications()
            activity.presenter.onRoleAnswer(true)
        }
    }


    class AlreadyLoggedNoListener(private val activity: DrivingActivity) : Function1<MaterialDialog, Unit> {
        override  fun invoke(dialog: MaterialDialog) {
            activity.cancelNotifications()
            activity.presenter.onRoleAnswer(false)
        }
    }


    class DriverYesListener(private val activity: DrivingActivity) : Function1<MaterialDialog, Unit> {
        override  fun invoke(dialog: MaterialDialog) {

            activity.cancelNotifications()
            activity.presenter.onRoleAnswer(true)
        }
    }


    class DriverNoListener(private val activity: DrivingActivity) : Function1<MaterialDialog, Unit> {
        override fun invoke(dialog: MaterialDialog) {
            activity.cancelNotifications()
            activity.presenter.onRoleAnswer(false)
        }
    }


    /**
     * isDriving is set to true before login(true), so the login runs in driver mode; showLoading
     * goes first so loading shows while it runs.
     */
    class ConfirmStartListener(private val activity: DrivingActivity) : Function1<MaterialDialog, Unit> {
        override fun invoke(dialog: MaterialDialog) {
            val presenter = activity.presenter
            presenter.view?.showLoading()
            presenter.isDriving = true
            presenter.login(true)
        }
    }


}
