/*
 * Draws a horizontal stroke along the top of the view with a V-shaped notch in its middle. The
 * line runs from the left edge to the notch, dips to the bottom centre, rises again and continues
 * to the right edge. Colour, stroke width and notch width come from styled XML attributes and are
 * read once at construction. onDraw only reads them back from the paint and segmentWidth.
 */
package cz.drariren.wddriver.model.driverbehaviour

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import cz.drariren.wddriver.R

class DriverBehaviourScoreSeparator(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {
	val paint = Paint()
	/**
	 * Horizontal width of the V notch in pixels, read in init and used by onDraw to place both
	 * notch corners.
	 */
	val segmentWidth: Float;

	init {
		var a = context.theme.obtainStyledAttributes(
				attrs,
				R.styleable.DriverBehaviourScoreSeparator,
				0, 0)
		var color: Int
		var strokeWidth: Float
		try {
			// If the attribute is absent the colour is -1, with all ARGB bits set; the stroke
			// defaults to 10dp and the notch to 50dp, converted to pixels with the display
			// metrics.
			color = a.getColor(R.styleable.DriverBehaviourScoreSeparator_strokeColor, -1)
			strokeWidth = a.getDimension(R.styleable.DriverBehaviourScoreSeparator_strokeWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics))
			segmentWidth = a.getDimension(R.styleable.DriverBehaviourScoreSeparator_segmentWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics))
		} finally {
			// Runs in finally so the TypedArray is released even if a lookup throws; every value
			// is copied out before this point.
			a.recycle()
		}

		// Paint configuration
		paint.isAntiAlias = true
		paint.style = Paint.Style.FILL_AND_STROKE
		paint.color = color
		paint.strokeCap = Paint.Cap.ROUND
		paint.strokeWidth = strokeWidth
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val centerX: Float = width / 2f
		// For example, width 200 and segmentWidth 50 give centerX 100, seg1_x 75 and seg2_x 125,
		// so the notch spans 75..125 with its tip at x 100.
		val seg1_x = centerX-segmentWidth / 2f
		val seg2_x = seg1_x+segmentWidth

		canvas?.drawLine(
				0f + paint.strokeWidth, // Start X
				0f + paint.strokeWidth, // Start Y
				seg1_x, // Stop X
				0f + paint.strokeWidth, // Stop Y
				paint
		)
		// This line and the next form the V, meeting at the bottom centre (centerX, height -
		// strokeWidth).
		canvas?.drawLine(
				seg1_x, // Start X
				0f + paint.strokeWidth, // Start Y
				centerX, // Stop X
				height - paint.strokeWidth, // Stop Y
				paint
		)
		canvas?.drawLine(
				centerX, // Start X
				height - paint.strokeWidth, // Start Y
				seg2_x, // Stop X
				0f + paint.strokeWidth, // Stop Y
				paint
		)
		canvas?.drawLine(
				seg2_x, // Start X
				0f + paint.strokeWidth, // Start Y
				width - paint.strokeWidth, // Stop X
				0f + paint.strokeWidth, // Stop Y
				paint
		)
	}
}
