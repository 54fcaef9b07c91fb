/*
 * Screen for running a repeated BLE command test against one device. The chips, the command field
 * and the start/stop button feed the presenter, and the presenter calls back through the view
 * methods to show the vehicle, the stats and the running state. onCreate injects the presenter,
 * attaches the view and inflates the layout before it hands over the device id. That id triggers
 * the vehicle lookup and the stats subscription. onStart binds the BLE service and onStop unbinds
 * it, so the binding lasts only while the screen is visible.
 */
package cz.drariren.wddriver.ui.test

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.addTextChangedListener
import androidx.transition.TransitionManager
import com.selvolio.driver.fleet.R as FleetR
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import cz.drariren.wddriver.utils.closeActivity
import cz.drariren.wddriver.utils.currentDateTime
import cz.drariren.wddriver.utils.dpToPx
import cz.drariren.wddriver.utils.toEpochMillis
import app.common.TimeConstants
import app.ble.BleUnit
import app.ble.licensePlate
import bletest.BleTestView
import ble.BleTestStats
import base.BaseActivity
import javax.inject.Inject

class BleTestActivity : BaseActivity(), BleTestView {

    /**
     * Filled by App.component.inject in onCreate; touching it earlier throws an
     * uninitialized-property error.
     */
    @Inject
    lateinit var presenter: BleTestPresenter

    /*** ******************* View *************** */

    override fun showResponse(response: String) {
        // runOnUiThread lets the presenter call this from a background thread; on the main thread
        // the toast shows at once.
        runOnUiThread {
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The literal format strings below are not from resources, hence the lint suppression.
     */
    @SuppressLint("SetTextI18n")
    override fun renderStats(stats: BleTestStats?) {
        // A null stats value leaves the previous stats on screen rather than clearing them.
        if (stats == null) return
        this.findViewById<TextView>(R.id.commands_repeat_info).text = stats.repeatInfo.toString()

        // elapsed seconds since the test started
        val runningTime = (currentDateTime(TimeConstants.zone).toEpochMillis() - stats.startedAt.toEpochMillis()) / 1000
        // Example: 3725 elapsed seconds give min 62 and hours 1, which formats as "01h 02m 05s".
        val min = runningTime / 60
        val hours = min / 60
        this.findViewById<TextView>(R.id.test_running_time).text = String.format(
            "%02dh %02dm %02ds", hours, min - 60 * hours, runningTime - 60 * min
        )

        this.findViewById<TextView>(R.id.commands_sent).text = stats.sentCount.toString()
        this.findViewById<TextView>(R.id.commands_success).text = stats.successCount.toString()
        this.findViewById<TextView>(R.id.commands_failed).text = stats.failedCount.toString()
    }

    override fun showVehicle(vehicle: BleUnit?) {
        // A null vehicle sets null text, which leaves both fields empty.
        findViewById<TextView>(R.id.license_plate).text = vehicle?.licensePlate
        findViewById<TextView>(R.id.vehicle_model).text = vehicle?.carModel
    }

    override fun setRunning(running: Boolean) {
        // The visibility changes below are animated by this delayed transition on the root layout.
        TransitionManager.beginDelayedTransition(this.findViewById<LinearLayout>(R.id.root), null)
        this.findViewById<MaterialButton>(R.id.start_stop_toggle).text =
            if (running) "Stop BLE Test" else "Start BLE Test"
        // While running, the counters are shown and the setup section is hidden; when stopped it
        // is the other way round.
        this.findViewById<LinearLayout>(R.id.commands_info).visibility =
                if (running) View.VISIBLE else View.GONE
        this.findViewById<LinearLayout>(R.id.commands_setup).visibility =
                if (running) View.GONE else View.VISIBLE
    }

    override fun close() {
        closeActivity()
    }


    /*** ******************* Activity Logic *************** */


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before attachView, because the presenter field is empty until then.
        App.component.inject(this)
        presenter.attachView(this)
        setContentView(FleetR.layout.activity_ble_test)

        // Stops the placeholder shimmer on the vehicle card; the !! throws if that card has no
        // shimmer view.
        findViewById<View>(R.id.vehicle).findViewById<ShimmerFrameLayout>(R.id.shimmer)!!.hideShimmer()
        findViewById<FrameLayout>(R.id.card_frame).apply {
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            // 12 dp is converted to pixels for the screen density before it is set as the card's
            // bottom margin.
            layoutParams.bottomMargin = dpToPx(this@BleTestActivity, 12)
            setLayoutParams(layoutParams)
        }

        // Each known chip maps to its repeat count; any other checked id, including the one
        // reported when no chip is selected, gives 100.
        findViewById<ChipGroup>(R.id.chip_group_command_repeat).setOnCheckedChangeListener { group: ChipGroup?, checkedId: Int ->
            presenter.updateCommandSendCount(when (checkedId) {
                R.id.chip_1 -> { 1 }
                R.id.chip_5 -> { 5 }
                R.id.chip_10 -> { 10 }
                else -> { 100 }
            })
        }

        findViewById<MaterialButton>(R.id.start_stop_toggle).setOnClickListener {
            presenter.updateIsRunning()
        }

        // Only a null editable falls back to "ver"; a cleared field passes an empty string.
        findViewById<TextInputEditText>(R.id.commands_edit).addTextChangedListener { editable ->
            presenter.onCommandsChanged(editable?.toString() ?: "ver")
        }

        // Throws if the intent has no extras or "device_id" is missing or not a String.
        presenter.setDeviceId(intent.extras!!["device_id"] as String)
    }

    override fun onStart() {
        super.onStart()
        presenter.bindBleService()

    }

    override fun onStop() {
        super.onStop()
        presenter.unbindBleService()
    }

    companion object {
        const val REQUEST_CODE = 0
    }

}
