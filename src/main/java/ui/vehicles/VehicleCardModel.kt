/*
 * Epoxy model for one vehicle card. bind() copies the trimmed plate and model texts, the enabled
 * state and the login mark into VehicleCardHolder's views, and drives the shimmer from loading.
 * Taps on the card frame report VehicleAction.SELECT through onSelected, which is read at click
 * time, so a null callback is skipped.
 */
package ui.vehicles

import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import cz.drariren.wddriver.R
import cz.drariren.wddriver.ui.main.data.DeviceListItem.Action as VehicleAction

@EpoxyModelClass(layout = R.layout.layout_vehicle_device_item)
abstract class VehicleCardModel : EpoxyModelWithHolder<VehicleCardHolder>() {

    @EpoxyAttribute
    @JvmField
    var licensePlate: String = ""

    @EpoxyAttribute
    @JvmField
    var vehicleModel: String = ""

    @JvmField
    val placeholder: String = ""

    @EpoxyAttribute
    @JvmField
    var testMode: Boolean = false

    @EpoxyAttribute
    @JvmField
    var visible: Boolean = true

    @EpoxyAttribute
    @JvmField
    var onSelected: ((VehicleAction) -> Unit)? = null

    @EpoxyAttribute
    @JvmField
    var loading: Boolean = false

    @EpoxyAttribute
    @JvmField
    var cardEnabled: Boolean = false

    @EpoxyAttribute
    @JvmField
    var showLoginMark: Boolean = false

    override fun bind(holder: VehicleCardHolder) {
        // Both texts pass through trim() before display, so the raw attribute strings are never shown
        // directly.
        holder.licensePlate.text = this.licensePlate.trim()
        holder.vehicleModel.text = this.vehicleModel.trim()
        holder.cardFrame.setOnClickListener {
            onSelected?.invoke(VehicleAction.SELECT)
        }
        // cardEnabled is applied to the card and to its plate, model and icon views, so all of
        // them switch their enabled look together. The login mark follows only showLoginMark.
        holder.root.isEnabled = cardEnabled
        holder.licensePlate.isEnabled = cardEnabled
        holder.vehicleModel.isEnabled = cardEnabled
        holder.icon.isEnabled = cardEnabled
        holder.loginMark.isVisible = showLoginMark
        // Handle the shimmer
        with(holder.shimmer) {
            if (loading) {
                // The visibility check stops a rebind during loading from restarting the
                // animation. showShimmer(true) both shows the shimmer and starts it.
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
