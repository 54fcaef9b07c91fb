/*
 * Runs one of thirteen small tasks chosen by taskId, casting target and payload to the types that
 * branch needs, so a mismatched pair fails at the cast with ClassCastException. Some branches work
 * on concurrency objects: they notify table observers under a lock, step a task queue, and cancel
 * or forward worker futures. Others build a barcode scan result intent and finish the scanning
 * activity, forward a LiveData value, or refresh views on the debug, driving, main and BLE test
 * screens. No branch keeps state between runs, and each one reads only the two fields cast for it.
 */
package androidx.room

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveDataFields
import androidx.lifecycle.MediatorLiveData
import androidx.work.ListenableWorker
import androidx.recyclerview.widget.LinearLayoutManager
import worker.ConstraintTrackingWorker
import barcode.DecodedBarcode
import app.ble.BleUnit
import app.ble.advertisementData
import app.ble.defaultName
import app.ble.licensePlate
import app.ble.mac
import app.ble.unitState
import com.airbnb.epoxy.EpoxyRecyclerView
import com.selvolio.driver.fleet.R
import com.journeyapps.barcodescanner.BarcodeCaptureManager
import com.google.common.util.concurrent.ListenableFuture
import cz.drariren.wddriver.R.id
import cz.drariren.wddriver.ui.debug.DebugOptionsActivity
import cz.drariren.wddriver.ui.driving.DrivingActivity
import cz.drariren.wddriver.ui.main.MainActivity
import cz.drariren.wddriver.ui.test.BleTestActivity
import com.google.zxing.ResultMetadataType
import driving.handlers.DrivingClickListener
import foreground.ForegroundTask
import futures.BaseFuture
import futures.ResultFuture
import listeners.StateListener
import cz.drariren.wddriver.ui.main.data.MainState
import app.main.callbacks.ScrollToPositionRunnable
import text.StringFormatting
import trackers.StateTracker
import app.common.CommandBuilder.TripType
import worker.WorkerTask
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.Future

/**
 * Runnable that runs one of several small tasks, selected by [taskId],
 * using [target] and [payload].
 */
class TwoArgRunnable(
    val taskId: Int,
    val target: Any,
    val payload: Any
) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                val client = target as InvalidationClient
                val names = payload as Array<String>
                val tracker = client.tracker
                // Observers get a copy of names, so nothing they do to that array reaches the
                // caller's array. The copy is made before the lock is taken.
                val tables = Arrays.copyOf(names, names.size)
                // Iterating while holding tracker.observerMap keeps the map from being changed mid-loop.
                // Observers that are InvalidationClient.RemoteObserver are skipped.
                synchronized(tracker.observerMap) {
                    for ((observer, wrapper) in tracker.observerMap) {
                        if (observer !is InvalidationClient.RemoteObserver) {
                            // Every non-remote observer receives the same copied array, not a
                            // fresh copy each.
                            wrapper.notifyByTableNames(tables)
                        }
                    }
                }
            }
            1 -> {
                val runnable = target as Runnable
                val queue = payload as TaskQueue
                // The finally block asks the queue for its next task even when runnable throws.
                // The exception still propagates after scheduleNext returns.
                try {
                    runnable.run()
                } finally {
                    queue.scheduleNext()
                }
            }
            2 -> {
                val task = target as WorkerTask
                val dependent = payload as Future<Any>
                // A cancelled worker result cancels dependent with interrupt allowed. Any other state
                // leaves dependent untouched.
                if (task.resultFuture.value is BaseFuture.Cancellation) {
                    dependent.cancel(true)
                }
            }
            3 -> {
                val listeners = target as List<StateListener>
                val tracker = payload as StateTracker
                // Listeners are called in list order, and currentState is read again for each one,
                // so a state change during the loop reaches only the later listeners.
                for (listener in listeners) {
                    listener.onStateChanged(tracker.currentState)
                }
            }
            4 -> {
                val task = target as ForegroundTask
                val infoFuture = payload as ResultFuture<Any?>
                // The foreground info future is only requested while the task future is not
                // cancelled. Otherwise infoFuture is cancelled instead.
                if (task.future.value !is BaseFuture.Cancellation) {
                    // setFuture links infoFuture to the worker's own foreground info future, so
                    // infoFuture completes when that future does.
                    infoFuture.setFuture(task.worker.getForegroundInfoAsync())
                } else {
                    infoFuture.cancel(true)
                }
            }
            5 -> {
                forwardInnerFuture()
            }
            6 -> {
                val callback = target as BarcodeCaptureManager.ResultCallback
                val image = payload as DecodedBarcode
                val manager = callback.manager
                var imageFilePath: String? = null
                var imageFile: File? = null
                // The image file is written only when manager.returnBarcodeImagePath is set. Without it, no
                // SCAN_RESULT_IMAGE_PATH extra is added.
                if (manager.returnBarcodeImagePath) {
                    val yuv = image.sourceData
                    val rect = Rect(0, 0, yuv.image.width, yuv.image.height)
                    val baos = ByteArrayOutputStream()
                    // The whole frame is compressed to JPEG at quality 90 first, because
                    // BitmapFactory decodes encoded images such as JPEG, not raw YUV bytes.
                    YuvImage(yuv.image.data, yuv.imageFormat, yuv.image.width, yuv.image.height, null)
                        .compressToJpeg(rect, 90, baos)
                    val bytes = baos.toByteArray()
                    val opts: BitmapFactory.Options = BitmapFactory.Options()
                    // A sample size of 2 halves each dimension: a 1280x720 frame decodes to a
                    // 640x360 bitmap with a quarter of the pixels.
                    opts.inSampleSize = 2
                    var bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
                    val rotationDegrees: Int = yuv.rotation
                    // A nonzero rotation makes a rotated copy, and at 90 degrees the 640x360
                    // bitmap becomes 360x640. A rotation of 0 keeps the decoded bitmap as it is.
                    if (rotationDegrees != 0) {
                        val matrix: Matrix = Matrix()
                        matrix.postRotate(rotationDegrees.toFloat())
                        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, false)
                    }
                    val act = manager.activity
                    try {
                        // The temp file goes in the activity's cache directory, with a name
                        // starting with barcodeimage and ending in .jpg. The bitmap is then
                        // encoded into it again as JPEG at quality 100.
                        imageFile = File.createTempFile("barcodeimage", ".jpg", act.cacheDir)
                        val fos = FileOutputStream(imageFile)
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        imageFilePath = imageFile.absolutePath
                    } catch (ioe: IOException) {
                        Log.w("b", "Unable to create temporary file and store bitmap! $ioe")
                    }
                }
                // Text and format are always put into the intent. Every other extra is added only
                // when the result carries that value.
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                intent.putExtra("SCAN_RESULT", image.result.text)
                intent.putExtra("SCAN_RESULT_FORMAT", image.result.format.toString())
                val rawBytes = image.result.rawBytes
                // Raw bytes are added only when they are present and non-empty, so an empty array
                // never reaches the intent.
                if (rawBytes != null && rawBytes.isNotEmpty()) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes)
                }
                val meta = image.result.metadata
                if (meta != null) {
                    if (meta.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        // The extension is stored in its toString() form, not as the original
                        // object.
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", meta[ResultMetadataType.UPC_EAN_EXTENSION]!!.toString())
                    }
                    // Orientation is read as any Number and stored as an Int, so a Long or Double
                    // value is narrowed by toInt().
                    val orientation = meta[ResultMetadataType.ORIENTATION] as Number?
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.toInt())
                    }
                    val ecLevel = meta[ResultMetadataType.ERROR_CORRECTION_LEVEL] as String?
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel)
                    }
                    // Each byte segment gets its own numbered extra starting at 0. Two segments
                    // become SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1, and the
                    // count itself is not stored.
                    val byteSegments = meta[ResultMetadataType.BYTE_SEGMENTS] as Iterable<ByteArray>?
                    if (byteSegments != null) {
                        var i = 0
                        for (byteSegment in byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_$i", byteSegment)
                            i++
                        }
                    }
                }
                if (imageFilePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imageFilePath)
                }
                // The result is set on the activity before manager.closeAndFinish() is called.
                manager.activity.setResult(Activity.RESULT_OK, intent)
                manager.closeAndFinish()
            }
            7 -> {
                val mediator = target as MediatorLiveData<Any>
                val source = payload as LiveDataFields<Any>
                // When source.data is the same instance as LiveDataFields.NOT_SET, null is forwarded instead of it.
                val newValue: Any? = if (source.data !== LiveDataFields.NOT_SET) source.data else null
                // MediatorLiveData.setValue must be called on the main thread, so this branch has
                // to run there.
                mediator.setValue(newValue)
            }
            8 -> {
                val activity = target as DebugOptionsActivity
                // Incoming text is appended, not replaced. ScrollToEndRunnable is posted to the
                // scroll view, so it runs on a later pass of the UI thread, after the append.
                val data = payload as String
                (activity.`_$_findCachedViewById`(id.response_text) as EditText).text.append(data)
                (activity.`_$_findCachedViewById`(id.scroll) as NestedScrollView).post(ScrollToEndRunnable(6, activity))
            }
            9 -> {
                val activity = target as DebugOptionsActivity
                // The plate falls back to defaultName() when licensePlate is null. The company ID
                // is the first two advertisement bytes read big-endian, which is ByteBuffer's
                // default, then masked to 16 bits. For example, bytes 0xFF and 0x00 give the short
                // -256, which masks to 65280, hex ff00. Fewer than two bytes gives 0, and a null
                // unitState also shows as 0.
                val scanResult = payload as BleUnit
                (activity.`_$_findCachedViewById`(id.license_plate) as TextView).text =
                    scanResult.licensePlate ?: scanResult.defaultName()
                (activity.`_$_findCachedViewById`(id.vehicle_model) as TextView).text =
                    "MAC: ${scanResult.mac}\nADV Company ID: 0x" + StringFormatting.format(
                        (if (scanResult.advertisementData.size >= 2)
                            ByteBuffer.wrap(scanResult.advertisementData.take(2).toByteArray()).short.toInt()
                        else 0).and(0xffff).toString(16)
                    ).uppercase() +
                        "\nADV Unit State: 0x" +
                        StringFormatting.format((scanResult.unitState?.toInt() ?: 0).and(0xffff).toString(16)).uppercase() +
                        "\nRSSI: " + scanResult.rssi + "\n"
            }
            10 -> {
                val activity = target as DrivingActivity
                val newState = payload as TripType
                (activity.`_$_findCachedViewById`(id.trip_private) as TextView).setOnClickListener(null)
                (activity.`_$_findCachedViewById`(id.trip_business) as TextView).setOnClickListener(null)
                // For BUSINESS or PRIVATE, exactly one of the two views ends up selected.
                when (newState) {
                    TripType.BUSINESS -> {
                        (activity.`_$_findCachedViewById`(id.trip_business) as TextView).isSelected = true
                        (activity.`_$_findCachedViewById`(id.trip_private) as TextView).isSelected = false
                    }
                    TripType.PRIVATE -> {
                        (activity.`_$_findCachedViewById`(id.trip_private) as TextView).isSelected = true
                        (activity.`_$_findCachedViewById`(id.trip_business) as TextView).isSelected = false
                    }
                }
                (activity.`_$_findCachedViewById`(id.trip_private) as TextView)
                    .setOnClickListener(DrivingClickListener(activity, 1))
                (activity.`_$_findCachedViewById`(id.trip_business) as TextView)
                    .setOnClickListener(DrivingClickListener(activity, 0))
            }
            11 -> {
                val activity = target as MainActivity
                val state = payload as MainState
                val recycler = activity.`_$_findCachedViewById`(id.recycler) as EpoxyRecyclerView
                val layoutManager = recycler.layoutManager as LinearLayoutManager
                // The position and its child's top are read before setData rebuilds the list. The
                // offset stays 0 when no view is at that position.
                val position = layoutManager.findFirstVisibleItemPosition()
                var offset = 0f
                // On an empty list the position is RecyclerView.NO_POSITION, -1, and no view is
                // found for it.
                val oldItem = layoutManager.findViewByPosition(position)
                if (oldItem != null) {
                    offset = oldItem.top.toFloat()
                }
                // Location permission is checked again on each state update, so the controller
                // receives a current permissionGranted value along with the state.
                state.permissionGranted = androidx.lifecycle.ActivityHelpers.hasPermission(activity, androidx.lifecycle.ActivityHelpers.locationPermission())
                activity.vehiclesController.setData(activity.presenter, state)
                // Posted on animation, so the scroll runs after the new data is laid out.
                recycler.postOnAnimation(ScrollToPositionRunnable(layoutManager, position, offset))
                val session = state.session
                // An active session picks the driver or passenger title. Without a session, found
                // vehicles pick the login prompt, and otherwise the searching text is shown.
                if (session != null) {
                    val titleResId = if (session.isDriver) R.string.logged_in_as_driver else R.string.logged_in_as_passenger
                    activity.setTitle(titleResId)
                    // When supportActionBar is null, only the activity title is changed.
                    activity.supportActionBar?.setTitle(titleResId)
                } else if (state.hasVehicles()) {
                    activity.setTitle(R.string.main_activity_nearby_vehicles_login)
                    activity.supportActionBar?.setTitle(R.string.main_activity_nearby_vehicles_login)
                } else {
                    activity.setTitle(R.string.main_activity_nearby_vehicles_searching)
                    activity.supportActionBar?.setTitle(R.string.main_activity_nearby_vehicles_searching)
                }
            }
            else -> {
                val activity = target as BleTestActivity
                // Works like branch 8 but for BleTestActivity, posting ScrollToEndRunnable with 7
                // instead of 6. Any taskId outside 0 to 11 lands here.
                val data = payload as String
                (activity.`_$_findCachedViewById`(id.response_text) as EditText).text.append(data)
                (activity.`_$_findCachedViewById`(id.scroll) as NestedScrollView).post(ScrollToEndRunnable(7, activity))
            }
        }
    }

    /**
     * Called only from branch 5. Because worker.lock is held, any code that changes
     * areConstraintsUnmet under the same lock cannot act between the check and the setting of
     * future.
     */
    private fun forwardInnerFuture() {
        val worker: ConstraintTrackingWorker = target as ConstraintTrackingWorker
        val inner = payload as ListenableFuture<ListenableWorker.Result>
        // Reading areConstraintsUnmet and setting future both happen under lock. When it is set,
        // future gets Result.retry() and inner is not forwarded.
        synchronized(worker.lock) {
            if (worker.areConstraintsUnmet) {
                worker.future.set(ListenableWorker.Result.retry())
            } else {
                worker.future.setFuture(inner)
            }
        }
    }
}
