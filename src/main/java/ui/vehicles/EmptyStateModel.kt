/*
 * Epoxy model that inflates no_vehicles_nearby_indicator and fills it through EmptyStateHolder.
 * Epoxy sets the attributes, then bind() adjusts the root padding and shows or hides the warning
 * card by showWarning. The card's text and click handler are applied only while the card shows.
 */
package ui.vehicles

import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import cz.drariren.wddriver.R
import cz.drariren.wddriver.utils.dpToPixels

@EpoxyModelClass(layout = R.layout.no_vehicles_nearby_indicator)
abstract class EmptyStateModel : EpoxyModelWithHolder<EmptyStateHolder>() {

    @EpoxyAttribute
    @JvmField
    var showWarning: Boolean = false

    @EpoxyAttribute
    @StringRes
    @JvmField
    var warningTextRes: Int = 0

    @JvmField
    val warningText: String = ""

    @EpoxyAttribute
    @JvmField
    var onWarningClick: (() -> Unit)? = null

    @EpoxyAttribute
    @JvmField
    var onRetry: (() -> Unit)? = null

    @EpoxyAttribute
    @JvmField
    var permissionGranted: Boolean = true

    /**
     * Top padding is 0 when the warning shows and 16 otherwise, passed through dpToPixels() on the context.
     */
    override fun bind(holder: EmptyStateHolder) {
        holder.root.updatePadding(
                top = holder.root.context.dpToPixels(if (showWarning) 0 else 16)
        )
        // Handle the warning elements
        holder.warningCard.isVisible = showWarning
        if (showWarning) {
            val textRes = warningTextRes
            // Zero is the "no resource" value of warningTextRes, so in that case the plain
            // warningText string is shown instead.
            if (textRes != 0) {
                holder.warningText.setText(textRes)
            } else {
                holder.warningText.text = warningText
            }
            // The lambda reads onWarningClick only when tapped, so a null callback just makes the
            // tap do nothing.
            holder.warningContent.setOnClickListener { onWarningClick?.invoke() }
        } else {
            // Epoxy reuses holders, so the listener is cleared here. Otherwise a recycled view
            // could keep an earlier model's click handler while its warning card is hidden.
            holder.warningContent.setOnClickListener(null)
        }
    }
}
