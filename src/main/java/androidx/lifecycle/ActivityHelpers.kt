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
 * receiver, and the members of k_2 with the receiver first. A trailing `defaults` argument of k_2 is
 * the mask of arguments left at their default by the caller; the helpers read the arguments only.
 */

/** Finishes the screen, with the result code when one is given. */
fun Activity.g(resultCode: Int? = null) {
    if (resultCode != null) setResult(resultCode)
    finish()
}

/** Finishes the screen with a result code and extras. */
fun Activity.f(resultCode: Int, vararg extras: Pair<String, Any?>) {
    setResult(resultCode, k_2.m(Intent(), extras))
    finish()
}

/** Starts a screen. */
fun Activity.I(screen: KClass<out Activity>) = startActivity(Intent(this, screen.java))

/** Starts a screen for a result. */
fun Activity.K(screen: KClass<out Activity>, requestCode: Int) = startActivityForResult(Intent(this, screen.java), requestCode)

/** Shows a message in a snackbar over the given view. */
fun Activity.N(view: View, message: String) = Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()

/** Shows the view, or takes it out of the layout. */
fun View.W(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Whether the permission is granted. */
fun Context.x(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/** Shows the up arrow in the action bar. */
fun AppCompatActivity.X(enabled: Boolean) {
    supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
}

/** Hides the soft keyboard. */
fun Activity.y() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

object k_2 {

    fun g(activity: Activity, resultCode: Int?, defaults: Int) = activity.g(resultCode)

    fun f(activity: Activity, resultCode: Int, extras: Array<out Pair<String, Any?>>) = activity.f(resultCode, *extras)

    fun I(activity: Activity, screen: KClass<out Activity>) = activity.I(screen)

    /** Starts a screen on top of a cleared back stack. */
    fun J(activity: Activity, screen: KClass<out Activity>) =
        activity.startActivity(Intent(activity, screen.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))

    fun K(activity: Activity, screen: KClass<out Activity>, requestCode: Int) = activity.K(screen, requestCode)

    /** Lets a settings screen open from any context. */
    fun M(intent: Intent): Intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    fun N(activity: Activity, view: View, message: String) = activity.N(view, message)

    fun W(view: View, visible: Boolean) = view.W(visible)

    fun a0(view: View) = view.W(true)

    fun v(view: View) = view.W(false)

    fun X(activity: AppCompatActivity, enabled: Boolean) = activity.X(enabled)

    fun y(activity: Activity) = activity.y()

    fun x(context: Context, permission: String) = context.x(permission)

    /** The location permission that BLE scanning needs. */
    fun L() = Manifest.permission.ACCESS_FINE_LOCATION

    /** The runtime Bluetooth permissions of Android 12 and later. */
    fun d() = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

    /** Whether the runtime Bluetooth permissions are granted. */
    fun w(context: Context) = d().all { context.x(it) }

    /** Puts the pairs into the intent's extras. */
    fun m(intent: Intent, extras: Array<out Pair<String, Any?>>): Intent = intent.putExtras(bundleOf(*extras))

    /** PendingIntent flags, immutable as Android 12 requires. */
    fun z(flags: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /** The time now in the zone. */
    fun h(zone: TimeZone): DateTime = DateTime.now(zone)

    /** The time now in the device's zone. */
    fun i(): DateTime = DateTime.now(TimeZone.getDefault())

    /** The time the given seconds later. */
    fun P(time: DateTime, seconds: Int): DateTime = time.plus(0, 0, 0, 0, 0, seconds, 0, DateTime.DayOverflow.Spillover)

    /** Passes on the source's latest value once it has been still for the given milliseconds. */
    fun <T> j(source: LiveData<T>, delayMillis: Long): LiveData<T> {
        val debounced = MediatorLiveData<T>()
        val throttle = ThrottleAction(Handler(Looper.getMainLooper()), Runnable { debounced.value = source.value }, delayMillis)
        debounced.addSource(source) { throttle(it) }
        return debounced
    }
}
