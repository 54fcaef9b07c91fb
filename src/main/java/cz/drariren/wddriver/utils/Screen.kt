package cz.drariren.wddriver.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.lifecycle.finishScreen

/** Finishes the screen without a result. */
fun Activity.closeActivity() = finishScreen(null)

/** Density-independent pixels in whole pixels on this device. */
fun dpToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
