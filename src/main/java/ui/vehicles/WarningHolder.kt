/*
 * Holder that finds the warning card, its clickable content layout and its text by id for
 * WarningModel.bind(). Because of !!, a missing id throws as soon as the holder is bound to its
 * view.
 */
package ui.vehicles

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.google.android.material.card.MaterialCardView
import cz.drariren.wddriver.R

class WarningHolder : EpoxyHolder() {
    lateinit var cardView: MaterialCardView
    lateinit var textView: TextView
    lateinit var root: LinearLayout
    override fun bindView(itemView: View) {
        cardView = itemView.findViewById<MaterialCardView>(R.id.card)!!
        root = itemView.findViewById<LinearLayout>(R.id.card_content_layout)!!
        textView = itemView.findViewById<TextView>(R.id.warning_text)!!
    }
}
