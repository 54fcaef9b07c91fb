/*
 * Scrolls the list manager to a position, truncating the float offset to whole pixels.
 */
package app.main.callbacks

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollToPositionRunnable(val manager: LinearLayoutManager, val position: Int, val offset: Float) : Runnable {

	override fun run() {
		manager.scrollToPositionWithOffset(position, offset.toInt())
	}
}
