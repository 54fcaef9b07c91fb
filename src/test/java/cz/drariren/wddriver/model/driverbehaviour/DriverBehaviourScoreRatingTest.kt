/*
 * Renders DriverBehaviourScoreRating at 400 by 400 px with native graphics and samples single
 * pixels to check the arc, the bar and the five stars. The colours come in as attributes. Both
 * gradient ends are blue, so the filled arc samples as Color.BLUE and not as the progressColor
 * attribute. A value given to setRating is clamped and read back through rating. That value
 * decides how far the arc fills and which star drawable goes in each slot.
 */
package cz.drariren.wddriver.model.driverbehaviour

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View.MeasureSpec
import cz.drariren.wddriver.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DriverBehaviourScoreRatingTest {

    private val track = Color.GREEN
    private val progress = Color.BLUE
    private val barFill = Color.YELLOW
    /**
     * These are the colours at the centres of the empty, half and full star drawables.
     */
    private val empty = Color.rgb(0xB0, 0xB0, 0xB0)
    private val half = Color.rgb(0x1E, 0x88, 0xE5)
    private val full = Color.rgb(0xF2, 0x94, 0x00)

    // A 400 px gauge: the arc's stroke runs through (10, 200) on the left and (390, 200) on the
    // right; the bar is centred at y 358.8, and the five 30 px stars start at x 128.6.
    private val leftOfArc = 10 to 200
    private val rightOfArc = 390 to 200
    /**
     * This point lies just left of the first star, which starts at x 128.6, so the pixel shows the
     * bar's fill.
     */
    private val barEnd = 122 to 359
    /**
     * Star centres: 128.6 plus half of 30 is 143.6, taken as 143, and the rest follow 30 px apart.
     */
    private val stars = listOf(143, 173, 203, 233, 263).map { it to 359 }

    private fun gauge(): DriverBehaviourScoreRating {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.trackColor, "#00FF00")
            .addAttribute(R.attr.trackWidth, "20px")
            .addAttribute(R.attr.progressColor, "#FF00FF")
            .addAttribute(R.attr.gradientStart, "#0000FF")
            .addAttribute(R.attr.gradientEnd, "#0000FF")
            .addAttribute(R.attr.progressWidth, "20px")
            .addAttribute(R.attr.barFillColor, "#FFFF00")
            .addAttribute(R.attr.emptyStar, "@drawable/ic_star_empty")
            .addAttribute(R.attr.halfStar, "@drawable/ic_star_half")
            .addAttribute(R.attr.fullStar, "@drawable/ic_star_full")
            .build()
        return DriverBehaviourScoreRating(RuntimeEnvironment.getApplication(), attrs).apply {
            // Exact 400 px specs make the fixed sample points above line up with the drawing.
            measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
            layout(0, 0, 400, 400)
        }
    }

    private fun DriverBehaviourScoreRating.drawn(): Bitmap =
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun Bitmap.at(point: Pair<Int, Int>) = getPixel(point.first, point.second)

    @Test
    fun fillsTheArcInProportionAndDrawsFullHalfAndEmptyStars() {
        val gauge = gauge()
        // 3.5 fills the left side of the arc but not the right, and gives three full stars, one
        // half star and one empty star.
        gauge.setRating(3.5)

        val bitmap = gauge.drawn()

        assertEquals(progress, bitmap.at(leftOfArc))
        assertEquals(track, bitmap.at(rightOfArc))
        assertEquals(barFill, bitmap.at(barEnd))
        assertEquals(listOf(full, full, full, half, empty), stars.map { bitmap.at(it) })
    }

    @Test
    fun clampsTheRatingToZeroToFive() {
        val gauge = gauge()

        gauge.setRating(7)
        assertEquals(5f, gauge.rating)
        var bitmap = gauge.drawn()
        assertEquals(progress, bitmap.at(rightOfArc))
        assertEquals(List(5) { full }, stars.map { bitmap.at(it) })

        // Both -1 and null end as 0, which leaves the arc unfilled and every star empty.
        gauge.setRating(-1)
        assertEquals(0f, gauge.rating)
        gauge.setRating(null)
        assertEquals(0f, gauge.rating)
        bitmap = gauge.drawn()
        assertEquals(track, bitmap.at(leftOfArc))
        assertEquals(List(5) { empty }, stars.map { bitmap.at(it) })
    }
}
