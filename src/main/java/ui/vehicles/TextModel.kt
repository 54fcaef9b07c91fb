/*
 * Epoxy model that writes header text into TextViewHolder's TextView. A string resource is used
 * first, and the plain text field is the fallback.
 */
package ui.vehicles

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import cz.drariren.wddriver.R

@EpoxyModelClass(layout = R.layout.item_vehicles_list_header)
abstract class TextModel : EpoxyModelWithHolder<TextViewHolder>() {

    @EpoxyAttribute
    @JvmField
    var textResId: Int? = null

    @JvmField
    val text: String = ""

    override fun bind(holder: TextViewHolder) {
        // A null textResId and a zero textResId both fall through to the plain text. return@bind
        // skips that assignment once a resource has been set.
        textResId?.let {
            if (it != 0) {
                holder.view.setText(it)
                return@bind
            }
        }
        holder.view.text = text
    }
}
