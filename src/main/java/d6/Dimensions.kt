package d6

import android.content.Context
import kotlin.math.roundToInt

/** The size in pixels of dp density-independent pixels on this context's screen. */
fun Context.f(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
