package androidx.lifecycle

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.common.ThrottleAction
import com.google.android.material.snackbar.Snackbar
import hirondelle.date4j.DateTime
import java.util.TimeZone
import kotlin.reflect.KClass

/*
 * The app's own screen, permission, intent and time helpers. Calls take two forms: extensions on the
 * receiver, and the members of ActivityHelpers with the receiver first. A trailing `defaults` argument
 * of a member is the mask of arguments left at their default by the caller; the helpers read the arguments only.
 */

/** Finishes the screen, with the result code when one is given. */
fun Activity.finishScreen(resultCode: Int? = null) {
    // With a null resultCode, whatever result was set before is kept.
    if (resultCode != null) setResult(resultCode)
    finish()
}

/** Finishes the screen with a result code and extras. */
fun Activity.finishWithResult(resultCode: Int, vararg extras: Pair<String, Any?>) {
    // The extras go into a new Intent; a value of a type bundleOf does not accept throws
    // IllegalArgumentException.
    setResult(resultCode, ActivityHelpers.putExtras(Intent(), extras))
    finish()
}

/** Starts a screen. */
fun Activity.startScreen(screen: KClass<out Activity>) = startActivity(Intent(this, screen.java))

/** Starts a screen for a result. */
fun Activity.startScreenForResult(screen: KClass<out Activity>, requestCode: Int) = startActivityForResult(Intent(this, screen.java), requestCode)

/** Shows a message in a snackbar over the given view. */
fun Activity.showSnackbar(view: View, message: String) = Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()

/** Shows the view, or takes it out of the layout. */
fun View.setShown(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Whether the permission is granted. */
fun Context.hasPermission(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/** Shows the up arrow in the action bar. */
fun AppCompatActivity.showUpArrow(enabled: Boolean) {
    // Does nothing when the screen has no action bar.
    supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
}

/** Hides the soft keyboard. */
fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With no focused view the decor view's token is used, so the keyboard is hidden even when
    // nothing has focus.
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

object ActivityHelpers {

    /**
     * defaults is not read; a null resultCode finishes without setting a result.
     */
    fun finishScreen(activity: Activity, resultCode: Int?, defaults: Int) = activity.finishScreen(resultCode)

    fun finishWithResult(activity: Activity, resultCode: Int, extras: Array<out Pair<String, Any?>>) = activity.finishWithResult(resultCode, *extras)

    fun startScreen(activity: Activity, screen: KClass<out Activity>) = activity.startScreen(screen)

    /** Starts a screen on top of a cleared back stack. */
    fun startScreenClearingTop(activity: Activity, screen: KClass<out Activity>) =
        activity.startActivity(Intent(activity, screen.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))

    fun startScreenForResult(activity: Activity, screen: KClass<out Activity>, requestCode: Int) = activity.startScreenForResult(screen, requestCode)

    /** Lets a settings screen open from any context. */
    fun addNewTaskFlag(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun showSnackbar(activity: Activity, view: View, message: String) = activity.showSnackbar(view, message)

    fun setShown(view: View, visible: Boolean) = view.setShown(visible)

    fun show(view: View) = view.setShown(true)

    fun hide(view: View) = view.setShown(false)

    fun showUpArrow(activity: AppCompatActivity, enabled: Boolean) = activity.showUpArrow(enabled)

    fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

    fun hasPermission(context: Context, permission: String) = context.hasPermission(permission)

    /** The location permission that BLE scanning needs. */
    fun locationPermission() = Manifest.permission.ACCESS_FINE_LOCATION

    /** The runtime Bluetooth permissions of Android 12 and later. */
    fun bluetoothPermissions() = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    /** Whether the runtime Bluetooth permissions are granted. */
    fun hasBluetoothPermissions(context: Context) = bluetoothPermissions().all { context.hasPermission(it) }

    /** Puts the pairs into the intent's extras. */
    fun putExtras(intent: Intent, extras: Array<out Pair<String, Any?>>): Intent = intent.putExtras(bundleOf(*extras))

    /** PendingIntent flags, immutable as Android 12 requires. */
    fun immutableFlags(flags: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /** The time now in the zone. */
    fun now(zone: TimeZone): DateTime = DateTime.now(zone)

    /** The time now in the device's zone. */
    fun now(): DateTime = DateTime.now(TimeZone.getDefault())

    /** The time the given seconds later. */
    fun plusSeconds(time: DateTime, seconds: Int): DateTime = time.plus(0, 0, 0, 0, 0, seconds, 0, DateTime.DayOverflow.Spillover)

    /** Passes on the source's latest value once it has been still for the given milliseconds. */
    fun <T> debounce(source: LiveData<T>, delayMillis: Long): LiveData<T> {
        // debounced observes source only while debounced itself has an active observer, as
        // MediatorLiveData adds sources only then.
        val debounced = MediatorLiveData<T>()
        // The runnable runs on the main looper, where setting value is allowed. It reads
        // source.value when it fires, not the value that scheduled it.
        val throttle = ThrottleAction(Handler(Looper.getMainLooper()), Runnable { debounced.value = source.value }, delayMillis)
        debounced.addSource(source) { throttle(it) }
        return debounced
    }
}
