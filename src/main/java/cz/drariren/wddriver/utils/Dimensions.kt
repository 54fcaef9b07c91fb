package cz.drariren.wddriver.utils

import android.content.Context
import kotlin.math.roundToInt

/** The size in pixels of dp density-independent pixels on this context's screen. */
fun Context.dpToPixels(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
