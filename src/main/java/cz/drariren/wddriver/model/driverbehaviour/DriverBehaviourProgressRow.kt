/*
 * A labelled row view that reads its label and unit type from XML attributes once, at
 * construction, then renders values on demand. showValueAndProgress writes the recent value in the
 * row's unit and compares it with the previous-period value, showing the decrease label or the
 * increase label with the absolute change, or neither. Child views are looked up through a per-id
 * cache.
 */
package cz.drariren.wddriver.model.driverbehaviour

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.selvolio.driver.fleet.R
import cz.drariren.wddriver.R as WdR
import kotlin.math.abs

/**
 * One labelled row showing a value formatted by its unitType attribute and the percent change
 * against the previous period's value (the allToDate parameter).
 */
class DriverBehaviourProgressRow : RelativeLayout {
	private val unitType: Int
	/**
	 * Keeps non-null findViewById results per id, so repeated updates skip searching the view
	 * tree.
	 */
	private val viewCache = mutableMapOf<Int, View?>()

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
		inflate(context, R.layout.view_driverbehaviour_progress_row, this)
		val a = context.theme.obtainStyledAttributes(
				attrs,
				WdR.styleable.DriverBehaviourProgressRow,
				0, 0)
		// recycle in finally returns the TypedArray even if a lookup throws; unitType is a val and
		// must be set here, and 0 when the attribute is missing falls to the one-decimal branch.
		try {
			val text = a.getString(WdR.styleable.DriverBehaviourProgressRow_text)
			(findCachedView(WdR.id.driverBehaviourPRText) as TextView).setText(text)
			unitType = a.getInt(WdR.styleable.DriverBehaviourProgressRow_unitType, 0)
		} finally {
			a.recycle()
		}
	}

	private fun findCachedView(id: Int): View? =
			viewCache.getOrPut(id) { findViewById(id) }

	@SuppressLint("SetTextI18n")
	fun showValueAndProgress(recentValue: Number?, allToDate: Number?) {
		// Unit types: 1 = duration in seconds, 2 = km, 3 = litres, 4 = per 100 km, 5 = percent, 6 = speed
		when (unitType) {
			1 -> {
				var progressInSeconds = recentValue?.toLong()
				// Example 3725 s: seconds 3725 % 60 = 5, minutes 3725000 / 60000 = 62 % 60 = 2,
				// hours 0 * 24 + 1 = 1, giving "01 h 02 m 05 s "; whole days fold into hours, so
				// 90000 s gives "25 h ".
				val seconds = progressInSeconds?.let { ((it * 1000) / 1000).toInt() % 60 }
				val minutes = progressInSeconds?.let { ((it * 1000) / 60000 % 60) }
				val hours = progressInSeconds?.let { (((it * 1000) / 86400000 % 365) * 24) + (((it * 1000) / 3600000) % 24) }
				var sb = StringBuilder()
				var timeArgs = ArrayList<Any>()
				// Zero parts are left out, so 3600 s shows only "01 h ".
				if (hours ?: 0 > 0) {
					sb.append("%02d h ")
					timeArgs.add(hours!!)
				}

				if (minutes ?: 0 > 0) {
					sb.append("%02d m ")
					timeArgs.add(minutes!!)
				}

				if (seconds ?: 0 > 0) {
					sb.append("%02d s ")
					timeArgs.add(seconds!!)
				}

				val timeStr = String.format(sb.toString(), *timeArgs.toTypedArray())
				// When every part is zero, or the value is null, the format string is empty and "0
				// s" is shown instead.
				val value = if (timeStr.isEmpty()) "0 s" else timeStr
				(findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = value
			}
			2 -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = "${recentValue ?: 0} km"
			3 -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = "${recentValue ?: 0} l"
			4 -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = "${recentValue ?: 0}/100km"
			5 -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = "${recentValue ?: 0} %"
			6 -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = "${recentValue ?: 0} Km/H"
			else -> (findCachedView(WdR.id.driverBehaviourPRValue) as TextView).text = String.format("%.1f", recentValue?.toFloat() ?: 0f)
		}

		val isZeroRecent = recentValue == null || recentValue.toDouble() == 0.0
		val isZeroAll = allToDate == null || allToDate.toDouble() == 0.0
		// Both values are rounded to whole numbers before comparing: 12.6 against 10.2 becomes (13
		// - 10) / 10 * 100 = 30.0, shown as the increase "30.0%", while 10.4 against 10.2 rounds
		// to equal values and hides both labels.
		val progressVal = if (isZeroRecent || isZeroAll) 0.0 else ((Math.rint(recentValue!!.toDouble()) - Math.rint(allToDate!!.toDouble())) / Math.rint(allToDate.toDouble()) * 100)

		// Rounding can turn a nonzero divisor into zero, for example 0.4, giving NaN or infinity.
		// Both are hidden here.
		if (progressVal != 0.0 && progressVal.isFinite()) {
			// A negative change shows its absolute value in the decrease label.
			if (progressVal < 0){
				(findCachedView(WdR.id.driverBehaviourPRProgressIncrease) as TextView).visibility = View.GONE
				(findCachedView(WdR.id.driverBehaviourPRProgressDecrease) as TextView).apply {
					visibility = View.VISIBLE
					text = "${String.format("%.1f", abs(progressVal))}%"
				}
			}
			else {
				(findCachedView(WdR.id.driverBehaviourPRProgressDecrease) as TextView).visibility = View.GONE
				(findCachedView(WdR.id.driverBehaviourPRProgressIncrease) as TextView).apply {
					visibility = View.VISIBLE
					text = "${String.format("%.1f", abs(progressVal))}%"
				}
			}
		}
		else {
			(findCachedView(WdR.id.driverBehaviourPRProgressIncrease) as TextView).visibility = View.GONE
			(findCachedView(WdR.id.driverBehaviourPRProgressDecrease) as TextView).visibility = View.GONE
		}
	}
}
