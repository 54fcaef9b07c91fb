/*
 * Holder for the vehicle card. It looks up the card root, its plate and model texts, the clickable
 * frame, the shimmer, the icon and the login mark once per inflated item, so
 * VehicleCardModel.bind() can write to them directly.
 */
package ui.vehicles

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.card.MaterialCardView
import cz.drariren.wddriver.R

class VehicleCardHolder : EpoxyHolder() {
    lateinit var root: MaterialCardView
    lateinit var vehicleModel: TextView
    lateinit var licensePlate: TextView
    lateinit var cardFrame: FrameLayout
    lateinit var shimmer: ShimmerFrameLayout
    lateinit var icon: ImageView
    lateinit var loginMark: ImageView

    /**
     * Every lookup uses !!, so a layout missing any of these ids fails here with a
     * NullPointerException.
     */
    override fun bindView(itemView: View) {
        root = itemView.findViewById<MaterialCardView>(R.id.root)!!
        vehicleModel = itemView.findViewById<TextView>(R.id.vehicle_model)!!
        licensePlate = itemView.findViewById<TextView>(R.id.license_plate)!!
        cardFrame = itemView.findViewById<FrameLayout>(R.id.card_frame)!!
        // The shimmer layout is kept so that bind() can start or stop its loading animation.
        shimmer = itemView.findViewById<ShimmerFrameLayout>(R.id.shimmer)!!
        icon = itemView.findViewById<ImageView>(R.id.icon)!!
        loginMark = itemView.findViewById<ImageView>(R.id.login_mark)!!
    }
}
