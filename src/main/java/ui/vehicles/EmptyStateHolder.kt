/*
 * Holder for the empty-state row. It looks up the frame root, the warning card, its text and its
 * clickable content layout by id, so that EmptyStateModel.bind() can use them.
 */
package ui.vehicles

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import cz.drariren.wddriver.R

class EmptyStateHolder : EpoxyHolder() {
    lateinit var root: FrameLayout
    lateinit var warningCard: View
    lateinit var warningText: TextView
    lateinit var warningContent: LinearLayout
    override fun bindView(itemView: View) {
        // Each lookup ends in !!, so a layout without one of these ids fails here with a
        // NullPointerException instead of later in bind().
        root = itemView.findViewById<FrameLayout>(R.id.empty_root)!!
        warningCard = itemView.findViewById<View>(R.id.vehicles_warning)!!
        warningText = itemView.findViewById<TextView>(R.id.warning_text)!!
        warningContent = itemView.findViewById<LinearLayout>(R.id.card_content_layout)!!
    }
}
