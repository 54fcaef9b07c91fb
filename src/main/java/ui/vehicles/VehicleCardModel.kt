package ui.vehicles

import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import cz.drariren.wddriver.R
import tc.d
import vehicles.VehicleItem.VehicleAction

@EpoxyModelClass(layout = R.layout.vehicle_card)
abstract class VehicleCardModel : EpoxyModelWithHolder<VehicleCardHolder>() {

    @EpoxyAttribute
    var licensePlate: String = ""

    @EpoxyAttribute
    var vehicleModel: String = ""

    val placeholder: String = ""

    @EpoxyAttribute
    var active: Boolean = false

    @EpoxyAttribute
    var visible: Boolean = true

    @EpoxyAttribute
    var onSelected: ((VehicleAction) -> Unit)? = null

    @EpoxyAttribute
    var loading: Boolean = false

    @EpoxyAttribute
    var cardEnabled: Boolean = false

    @EpoxyAttribute
    var showLoginMark: Boolean = false

    /**
     * Sets every view state on each bind, because the holder may carry values left by another
     * vehicle.
     */
    override fun bind(holder: VehicleCardHolder) {
        // Both texts pass through d() before display, so the raw attribute strings are never shown
        // directly.
        holder.licensePlate.text = this.licensePlate.d()
        holder.vehicleModel.text = this.vehicleModel.d()
        // A new listener is set on every bind so a reused card never calls the previous model's
        // callback.
        holder.cardFrame.setOnClickListener {
            onSelected?.invoke(VehicleAction.SELECT)
        }
        holder.root.isEnabled = cardEnabled
        holder.licensePlate.isEnabled = cardEnabled
        holder.vehicleModel.isEnabled = cardEnabled
        holder.icon.isEnabled = cardEnabled
        holder.loginMark.isVisible = showLoginMark
        // Handle the shimmer
        with(holder.shimmer) {
            // Checks isShimmerVisible first so rebinding an already loading card does not restart
            // the shimmer.
            if (loading) {
                if (!isShimmerVisible) {
                    showShimmer(true)
                }
            } else if (isShimmerVisible) {
                // Stop shimmer and force redraw
                hideShimmer()
            }
        }
    }
}
