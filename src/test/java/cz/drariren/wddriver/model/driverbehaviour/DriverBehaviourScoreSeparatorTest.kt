/*
 * Draws DriverBehaviourScoreSeparator into a 300 by 60 px bitmap with a 4 px red stroke and a 100
 * px segment width. It then samples pixels on the flat line, at the notch's tip and in the empty
 * space around them.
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
class DriverBehaviourScoreSeparatorTest {

    @Test
    fun drawsTheLineWithAVNotchReachingTheBottomInTheMiddle() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.strokeColor, "#FF0000")
            .addAttribute(R.attr.strokeWidth, "4px")
            .addAttribute(R.attr.segmentWidth, "100px")
            .build()
        val separator = DriverBehaviourScoreSeparator(RuntimeEnvironment.getApplication(), attrs)
        // Exact sizes fix the geometry: the centre is at x 150 and the bottom edge at y 60, so the
        // tip is sampled at y 56.
        separator.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY))
        separator.layout(0, 0, 300, 60)
        val bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)

        // A fresh ARGB_8888 bitmap is transparent, so any pixel the separator leaves alone reads
        // as Color.TRANSPARENT.
        separator.draw(Canvas(bitmap))

        // The flat line runs along the top on both sides of the notch.
        assertEquals(Color.RED, bitmap.getPixel(40, 4))
        assertEquals(Color.RED, bitmap.getPixel(260, 4))
        // The notch's tip touches the bottom at the centre; the space beside it stays empty.
        assertEquals(Color.RED, bitmap.getPixel(150, 56))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(40, 40))
        // This point lies between the notch's arms, above the tip, so it stays empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(150, 20))
    }
}
