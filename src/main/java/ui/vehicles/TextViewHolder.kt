/*
 * Holder whose item view is itself the TextView. The cast throws ClassCastException if the layout
 * root is any other view.
 */
package ui.vehicles

import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder

class TextViewHolder : EpoxyHolder() {
    lateinit var view: TextView

    override fun bindView(itemView: View) {
        view = itemView as TextView
    }
}
