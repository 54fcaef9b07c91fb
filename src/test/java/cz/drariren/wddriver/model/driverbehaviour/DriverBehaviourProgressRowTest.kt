/*
 * Builds DriverBehaviourProgressRow from a Robolectric attribute set and reads back the label, the
 * formatted value and the two change labels. The unitType attribute selects the value format: 1
 * gives hours, minutes and seconds, 2 gives kilometres, and no attribute gives a number with one
 * decimal. Type 5 is used for the change checks. The text and shown helpers look child views up by
 * id and fail when one is missing.
 */
package cz.drariren.wddriver.model.driverbehaviour

import android.app.Application
import android.view.View
import android.widget.TextView
import cz.drariren.wddriver.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DriverBehaviourProgressRowTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun row(unitType: Int?): DriverBehaviourProgressRow {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Braking")
        // The attribute is added only for a non-null type, so row(null) exercises the row's
        // default.
        unitType?.let { attrs.addAttribute(R.attr.unitType, it.toString()) }
        return DriverBehaviourProgressRow(context, attrs.build())
    }

    private fun DriverBehaviourProgressRow.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun DriverBehaviourProgressRow.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun showsTheLabelAndTheValueInTheRowsUnit() {
        val duration = row(1)
        assertEquals("Braking", duration.text(R.id.driverBehaviourPRText))
        duration.showValueAndProgress(3725, null)
        // 3725 s is 1 h, 2 m and 5 s, each padded to two digits, and the text ends with a space.
        // Zero is written as "0 s" instead.
        assertEquals("01 h 02 m 05 s ", duration.text(R.id.driverBehaviourPRValue))
        duration.showValueAndProgress(0, null)
        assertEquals("0 s", duration.text(R.id.driverBehaviourPRValue))

        val distance = row(2)
        distance.showValueAndProgress(12, null)
        assertEquals("12 km", distance.text(R.id.driverBehaviourPRValue))
        // A null value is shown as zero.
        distance.showValueAndProgress(null, null)
        assertEquals("0 km", distance.text(R.id.driverBehaviourPRValue))

        val plain = row(null)
        plain.showValueAndProgress(7.46, null)
        // 7.46 rounds to one decimal, which gives 7.5.
        assertEquals("7.5", plain.text(R.id.driverBehaviourPRValue))
    }

    @Test
    fun showsTheChangeAgainstThePreviousPeriodInItsDirection() {
        val row = row(5)

        // Both values are rounded first: 12.4 against 10 is 12 against 10.
        row.showValueAndProgress(12.4, 10)
        assertEquals(true, row.shown(R.id.driverBehaviourPRProgressIncrease))
        assertEquals(false, row.shown(R.id.driverBehaviourPRProgressDecrease))
        assertEquals("20.0%", row.text(R.id.driverBehaviourPRProgressIncrease))
        assertEquals(context.getColor(R.color.driver_behaviour_increase),
            row.findViewById<TextView>(R.id.driverBehaviourPRProgressIncrease)!!.currentTextColor)

        row.showValueAndProgress(7.6, 10)
        assertEquals(false, row.shown(R.id.driverBehaviourPRProgressIncrease))
        assertEquals(true, row.shown(R.id.driverBehaviourPRProgressDecrease))
        // 7.6 rounds to 8, and (10 - 8) / 10 gives the same 20.0%, now in the decrease label and
        // its colour.
        assertEquals("20.0%", row.text(R.id.driverBehaviourPRProgressDecrease))
        assertEquals(context.getColor(R.color.driver_behaviour_decrease),
            row.findViewById<TextView>(R.id.driverBehaviourPRProgressDecrease)!!.currentTextColor)

        // No previous period, a zero value or no change hides both.
        for ((recent, previous) in listOf(8 to null, 0 to 10, 10 to 10)) {
            row.showValueAndProgress(recent, previous)
            assertEquals(false, row.shown(R.id.driverBehaviourPRProgressIncrease))
            assertEquals(false, row.shown(R.id.driverBehaviourPRProgressDecrease))
            // Showing a decrease again before the next case means each case has to hide labels
            // that were visible.
            row.showValueAndProgress(7.6, 10)
        }
    }
}
