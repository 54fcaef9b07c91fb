/*
 * Epoxy model for a tappable warning card. bind() gives the card an 8 dp bottom margin, shows text
 * from textResId or from the plain text, and sends taps on the content layout to onClick.
 */
package ui.vehicles

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import cz.drariren.wddriver.R
import cz.drariren.wddriver.utils.dpToPixels

@EpoxyModelClass(layout = R.layout.vehicles_warning)
abstract class WarningModel : EpoxyModelWithHolder<WarningHolder>() {

    @JvmField
    val text: String = ""

    @EpoxyAttribute
    @StringRes
    @JvmField
    var textResId: Int = 0

    @EpoxyAttribute
    @JvmField
    var onClick: (() -> Unit)? = null

    override fun bind(holder: WarningHolder) {

        // The cast assumes the card is the item's root, whose params inside a RecyclerView are
        // RecyclerView.LayoutParams. Setting the params back afterwards makes the new margin take
        // effect.
        val cardLayoutParams = (holder.cardView.layoutParams as RecyclerView.LayoutParams).apply {
            bottomMargin = holder.root.context.dpToPixels(8)
        }
        holder.cardView.layoutParams = cardLayoutParams
        // A textResId of 0 means no resource, so the plain text field is shown instead.
        if (textResId != 0) {
            holder.textView.setText(textResId)
        } else {
            holder.textView.text = text
        }
        holder.root.setOnClickListener { onClick?.invoke() }
    }
}
