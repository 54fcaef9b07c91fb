/*
 * A gauge view that draws a 288-degree track arc, a gradient progress arc sized by rating / 5, the
 * rating with one decimal inside the arc, and a pill-shaped bar holding five star bitmaps. The
 * constructor reads colours, widths and star drawables from XML attributes and sets up the paints.
 * onMeasure derives the arc and bar bounds from the measured width alone and loads the scaled
 * stars, and onDraw only reads that state, so drawing before a measure pass finds empty bounds and
 * no stars. setRating clamps the value to 0..5 and requests a redraw.
 */
package cz.drariren.wddriver.model.driverbehaviour

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.util.TypedValue.applyDimension
import android.view.View
import androidx.core.content.ContextCompat
import cz.drariren.wddriver.R

class DriverBehaviourScoreRating : View {
	private val trackColor:Int
	private val progressColor: Int
	private val gradientStart:Int
	private val gradientEnd:Int
	private val emptyStarRes:Int
	private val fullStarRes:Int
	private val halfStarRes:Int
	private var emptyStar: Bitmap? = null
	private var fullStar: Bitmap? = null
	private var halfStar: Bitmap? = null
	private val barStrokeWidth:Float
	private val barFillColor: Int
	private val barStrokeColor: Int
	private val trackWidth:Float
	private val progressWidth:Float
	/**
	 * Assigning rating directly skips the clamp and the redraw that setRating performs.
	 */
	var rating:Float = 2.5f

	@SuppressLint("DrawAllocation")
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val width = MeasureSpec.getSize(widthMeasureSpec).toFloat()
		// The margin is half the wider stroke, for example 7 for widths 10 and 14, so both strokes
		// stay inside the view.
		val margin = (if (trackWidth < progressWidth)
							  progressWidth
				else if (trackWidth > progressWidth)
					trackWidth
				else
					progressWidth) / 2f
		val myArc = arcBounds
		// The arc box is a square built from the width only: width 300 with margin 7 gives 7, 7,
		// 293, 293.
		myArc[margin, margin, width - margin] = width - margin

		// A sweep gradient begins at 0 degrees; rotating it 90 degrees puts its seam at the
		// bottom, inside the gap between the arc's ends at 54 and 126 degrees, so the colours run
		// from start to end along the visible arc.
		val shader = SweepGradient(myArc.centerX(), myArc.centerY(), gradientStart, gradientEnd)
		val m = Matrix()
		m.setRotate(90f, myArc.centerX(), myArc.centerY())
		shader.setLocalMatrix(m)

		progressPaint.shader = shader

		// With width 300 and the arc above: bar margin 12, bar from 87 to 213, half height 18.9,
		// vertical centre 293 * 0.92 = 269.56.
		val barMargin = width * 0.04f
		val barLeft = width * 0.25f + barMargin
		val barRight = width * 0.75f - barMargin
		val halfHeight = (barRight - barLeft) * 0.15f
		val topOffset = myArc.bottom * 0.92f
		barBounds.set(
			barLeft,
			topOffset - halfHeight,
			barRight,
			topOffset + halfHeight
		)

		// For a 126-wide bar, each loaded star is 12.6 - 1.26 = 11.34 wide; drawing doubles it to
		// 22.68, so five stars after the 9.45 left inset reach 122.85 of 126.
		val starSize = (barBounds.width() / 10) - (barBounds.width() * 0.005f) * 2
		emptyStar = loadStar(emptyStarRes, starSize)
		fullStar = loadStar(fullStarRes, starSize)
		halfStar = loadStar(halfStarRes, starSize)
	}

	/**
	 * Resource 0, or a drawable that is neither a bitmap nor a vector, gives null; otherwise the
	 * bitmap is scaled to the given width keeping its aspect ratio, so 48 x 48 at width 11.34
	 * becomes 11 x 11 after truncation.
	 */
	private fun loadStar(res: Int, width: Float):Bitmap? {
		var myBitmap: Bitmap? = null
		if (res != 0) {
			myBitmap = when (val drawable = ContextCompat.getDrawable(context, res)) {
				is BitmapDrawable -> {
					BitmapFactory.decodeResource(resources, res)
				}
				is VectorDrawable -> {
					val bitmap = Bitmap.createBitmap(
						drawable.intrinsicWidth,
						drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
					)
					val canvas = Canvas(bitmap)
					drawable.setBounds(0, 0, canvas.width, canvas.height)
					drawable.draw(canvas)
					bitmap
				}
				else -> null
			}
			if (myBitmap != null) {
				val rateRatio = myBitmap.width.toFloat() / width.toFloat()
				myBitmap = Bitmap.createScaledBitmap(myBitmap, width.toInt(), (myBitmap.height / rateRatio).toInt(), true)
			}
		}

		return myBitmap
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
		with(context.theme.obtainStyledAttributes(
				attrs,
				R.styleable.DriverBehaviourScoreRating,
				0, 0)) {
			try {
				// Gradient colours default to progressColor, the bar outline colour to
				// barFillColor, and both arc stroke widths to 10 dp.
				trackColor = getColor(R.styleable.DriverBehaviourScoreRating_trackColor, Color.WHITE)
				progressColor = getColor(R.styleable.DriverBehaviourScoreRating_progressColor, Color.BLACK)
				trackWidth = getDimension(R.styleable.DriverBehaviourScoreRating_trackWidth, applyDimension(COMPLEX_UNIT_DIP, 10f, this@DriverBehaviourScoreRating.resources.displayMetrics))
				progressWidth = getDimension(R.styleable.DriverBehaviourScoreRating_progressWidth, applyDimension(COMPLEX_UNIT_DIP, 10f, this@DriverBehaviourScoreRating.resources.displayMetrics))
				gradientStart = getColor(R.styleable.DriverBehaviourScoreRating_gradientStart, progressColor)
				gradientEnd = getColor(R.styleable.DriverBehaviourScoreRating_gradientEnd, progressColor)
				barFillColor = getColor(R.styleable.DriverBehaviourScoreRating_barFillColor, Color.WHITE)
				barStrokeColor = getColor(R.styleable.DriverBehaviourScoreRating_barStrokeColor, barFillColor)
				barStrokeWidth = getDimension(R.styleable.DriverBehaviourScoreRating_barStrokeWidth, 0f)
				val rankLabelSize = getDimension(R.styleable.DriverBehaviourScoreRating_rankLabelSize, applyDimension(COMPLEX_UNIT_DIP, 16f, this@DriverBehaviourScoreRating.resources.displayMetrics))
				val rankLabelColor = getColor(R.styleable.DriverBehaviourScoreRating_rankLabelColor, Color.BLACK)
				emptyStarRes = getResourceId(R.styleable.DriverBehaviourScoreRating_emptyStar, 0)
				fullStarRes = getResourceId(R.styleable.DriverBehaviourScoreRating_fullStar, 0)
				halfStarRes = getResourceId(R.styleable.DriverBehaviourScoreRating_halfStar, 0)

				textPaint.apply {
					isAntiAlias = true
					textSize = rankLabelSize
					color = rankLabelColor
					// A missing font asset makes createFromAsset throw, which falls back to the
					// bold default typeface.
					typeface = try {
						Typeface.createFromAsset(context.assets, "fonts/ProximaNova-Bold.otf")
					} catch (ex:Exception) {
						Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
					}
				}
				trackPaint.apply {
					isAntiAlias = true
					style = Paint.Style.STROKE
					strokeCap = Paint.Cap.ROUND
					color = trackColor
					strokeWidth = trackWidth
				}
				progressPaint.apply {
					isAntiAlias = true
					style = Paint.Style.STROKE
					strokeCap = Paint.Cap.ROUND
					color = progressColor
					strokeWidth = progressWidth
				}
				barFillPaint.apply {
					isAntiAlias = true
					style = Paint.Style.FILL
					color = barFillColor
				}
				barStrokePaint.apply {
					isAntiAlias = true
					style = Paint.Style.STROKE
					strokeWidth = barStrokeWidth
					color = barStrokeColor
				}
			} finally {
				recycle()
			}
		}
	}

	/**
	 * Formats with the default locale, so 3.75 shows as 3.8, or as 3,8 in locales that use a
	 * decimal comma.
	 */
	private fun getRankText():String =
		"${String.format("%.1f", rating)}"

	/**
	 * These property initializers run before the secondary constructor's body, so the paints
	 * already exist when the constructor configures them.
	 */
	private val arcBounds = RectF()
	private val trackPaint = Paint()
	private val progressPaint = Paint()
	private val barBounds = RectF()
	private val barFillPaint = Paint()
	private val barStrokePaint = Paint()
	private val textPaint = TextPaint()
	private val starBounds = RectF()

	/**
	 * Returns twice the taller of the empty and full stars, or 0 when neither loaded; the half
	 * star does not count, and the width rule below works the same way.
	 */
	private fun getStarHeight(): Float {
		val emptyStarHeight = if (emptyStar != null) emptyStar!!.height.toFloat() else null
		val fullStarHeight = if (fullStar != null) fullStar!!.height.toFloat() else null
		return 2f * if (emptyStarHeight != null || fullStarHeight != null)
		(if (emptyStarHeight == null)
			fullStarHeight
		else
			if (fullStarHeight == null)
				emptyStarHeight
			else
				if (emptyStarHeight < fullStarHeight)
					fullStarHeight
				else
					emptyStarHeight)!!
		else (0f)
	}

	private fun getStarWidth(): Float {
		val emptyStarWidth = if (emptyStar != null) emptyStar!!.width.toFloat() else null
		val fullStarWidth = if (fullStar != null) fullStar!!.width.toFloat() else null
		return 2f * if (emptyStarWidth != null || fullStarWidth != null)
				(if (emptyStarWidth == null)
					fullStarWidth!!
				else if (fullStarWidth == null)
					emptyStarWidth
				else
					if (emptyStarWidth < fullStarWidth)
						fullStarWidth
					else
						emptyStarWidth)
			else (0f)
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		val mappedRating = rating.mapNumberToRating()
		val start = if (mappedRating == 0f) 0.01f else 126.0f
		// Rating 2.5 maps to 0.5, sweeping 144 of the 288 degrees from the 126-degree start.
		val progressAngle = mappedRating * 288.0f
		val arc = arcBounds

		// Draw arcs
		canvas?.drawArc(arc, 126.0f, 288.0f, false, trackPaint)
		canvas?.drawArc(arc, start, progressAngle, false, progressPaint)

		// Draw value
		val text = getRankText()
		// The text is centred horizontally in the view; subtracting descent plus ascent centres
		// its glyphs vertically on half the arc height.
		canvas?.drawText(text, ((width) - textPaint.measureText(text)) / 2f, (arc.height() - (textPaint.descent() + textPaint.ascent())) / 2f, textPaint)

		// Draw bar
		val bar = barBounds
		// A corner radius of half the height makes the ends round; the outline is drawn after the
		// fill so it stays on top.
		canvas?.drawRoundRect(bar, (bar.height())/2f, (bar.height())/2f, barFillPaint)
		canvas?.drawRoundRect(bar, (bar.height())/2f, (bar.height())/2f, barStrokePaint)

		// Draw stars
		val firstStarLeft = bar.left + (bar.width() * 0.075f)
		val firstStarRight = firstStarLeft + getStarWidth()
		var changingStarBounds = starBounds.apply {
			set(firstStarLeft, bar.centerY() - (getStarHeight() / 2f), firstStarRight, bar.centerY() + (getStarHeight() / 2f))
		}

		// Rating 3.5 draws full stars for 1 to 3, a half star for 4 and an empty star for 5; a
		// star bitmap that failed to load leaves its slot blank, but the position still advances.
		for(x in 1..5) {
			if(rating >= x){
				fullStar?.let {
					canvas?.drawBitmap(it, null, changingStarBounds, null)
				}
			}
			else if(rating >= x-0.5) {
				halfStar?.let {
					canvas?.drawBitmap(it, null, changingStarBounds, null)
				}
			}
			else {
				emptyStar?.let {
					canvas?.drawBitmap(it, null, changingStarBounds, null)
				}
			}
			// Stars sit edge to edge with no gap between them.
			changingStarBounds.offset(getStarWidth(), 0f)
		}
	}

	fun setRating(value:Number?) {
		// Null becomes 0 and values are clamped to 0..5, so 7 becomes 5.
		rating = (if (value == null) 0f else if (value.toFloat() > 5.0f) 5.0f else if (value.toFloat() < 0.0f) 0.0f else value.toFloat())
		invalidate()
	}

	private fun Float.mapNumberToRating(): Float {
		return ((this / 5f))
	}
}
