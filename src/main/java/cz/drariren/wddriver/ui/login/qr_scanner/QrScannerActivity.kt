/*
 * Scans a login QR code with the ZXing DecoratedBarcodeView, which is limited to the QR_CODE
 * format and decodes continuously. When a code is found, the screen switches to its progress view,
 * vibrates and pauses the camera. It then hands the text to the presenter's LoginManager through
 * proceedLoginQrCode, launched on the presenter. QrScannerPresenter reacts to the outcome through
 * this class's QrScannerView methods. On failure it shows the scanner again with a message and
 * resumes decoding; on success it finishes with or without the prompt flag. While the progress
 * view is visible, back and up navigation are ignored. The camera pauses and resumes with the
 * activity lifecycle.
 */
package cz.drariren.wddriver.ui.login.qr_scanner

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ActivityHelpers
import androidx.transition.TransitionManager
import base.BaseActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.journeyapps.barcodescanner.ViewfinderView
import cz.drariren.wddriver.App
import cz.drariren.wddriver.R
import javax.inject.Inject
import ui.login.qrscanner.QrScannerView
import app.login.proceedLoginQrCode
import kotlinx.coroutines.launch

class QrScannerActivity : BaseActivity(), QrScannerView, BarcodeCallback {
    @Inject
    lateinit var presenter: QrScannerPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = App.component
        // The login manager comes from createLoginManager on the component, while the close bus
        // comes from a provider.
        presenter = QrScannerPresenter(component.createLoginManager(), component.closeActivityBus.get()
        )
        presenter.attachView(this)
        setContentView(com.selvolio.driver.fleet.R.layout.activity_qr_scanner)
        setTitle(getString(com.selvolio.driver.fleet.R.string.qr_scanner_title))
        ActivityHelpers.showUpArrow(this, true)
        // Sets the initial state with progress hidden and the viewfinder and status text shown.
        showScanner()
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView.decoderFactory =
            DefaultDecoderFactory(
                listOf(BarcodeFormat.QR_CODE)
            )
        // Applies any scan options carried in the starting intent's extras.
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).initializeFromIntent(intent)
        // Continuous mode calls barcodeResult for every decoded frame, which is why barcodeResult
        // pauses scanning straight away.
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).decodeContinuous(this)
    }

    override fun showProgress() {
        TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.root))
        ActivityHelpers.show(findViewById<LinearLayout>(R.id.progress))
        ActivityHelpers.hide(findViewById<ViewfinderView>(R.id.zxing_viewfinder_view))
        ActivityHelpers.hide(findViewById<TextView>(R.id.zxing_status_view))
    }

    override fun showScanner() {
        TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.root))
        ActivityHelpers.hide(findViewById<LinearLayout>(R.id.progress))
        ActivityHelpers.show(findViewById<ViewfinderView>(R.id.zxing_viewfinder_view))
        ActivityHelpers.show(findViewById<TextView>(R.id.zxing_status_view))
    }

    override fun finishWithSuccess() {
        ActivityHelpers.finishScreen(this, Activity.RESULT_OK, 2)
    }

    override fun finishWithPrompt() {
        // Also RESULT_OK, but with a "prompt" extra set to true so the caller can tell it apart
        // from finishWithSuccess.
        ActivityHelpers.finishWithResult(this, Activity.RESULT_OK, arrayOf("prompt" to true))
    }

    override fun close() {
        ActivityHelpers.finishScreen(this, Activity.RESULT_CANCELED, 2)
    }

    override fun showMessage(messageRes: Int) {
        ActivityHelpers.showSnackbar(this, findViewById<RelativeLayout>(R.id.root), getString(messageRes))
    }

    override fun vibrateDevice() {
        // The service may be absent, so the vibration is simply skipped when it is null.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.apply {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // VibrationEffect exists only from API 26, so older devices get the plain 200 ms
                // duration call.
                vibrate(VibrationEffect.createOneShot(200L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // deprecated in API 26
                vibrate(200)
            }
        }
    }

    override fun pauseScanning() {
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pause()
    }

    override fun resumeScanning() {
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
    }

    override fun barcodeResult(result: BarcodeResult) {
        // The view calls go through presenter.view, which is this activity while it is attached.
        val data = result.text
        presenter.view?.showProgress()
        presenter.view?.vibrateDevice()
        presenter.view?.pauseScanning()
        // Runs in the presenter's coroutine scope. The result comes back through the LoginListener
        // callbacks, not through a return value.
        presenter.launch { presenter.loginManager.proceedLoginQrCode(data) }
    }

    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

    }

    override fun onBackPressed() {
        // Back does nothing while a code is being processed.
        if (findViewById<View>(R.id.progress).visibility != View.VISIBLE)
            close()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returning false keeps the activity open while progress is visible.
        return if (findViewById<View>(R.id.progress).visibility == View.VISIBLE) false else super.onSupportNavigateUp()
    }

    override fun onPause() {
        super.onPause()
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).resume()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
        // Called after the presenter is destroyed; pauseAndWait blocks until the camera has shut
        // down.
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).pauseAndWait()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event)
}
