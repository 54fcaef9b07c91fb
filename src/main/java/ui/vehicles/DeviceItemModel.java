/*
 * Epoxy model for a vehicle card row. Each fluent setter calls onMutation before it writes a
 * field. addTo registers the model with a controller and records its state for debug validation.
 * The pre-bind and post-bind hooks then report any change made after that point. equals and
 * hashCode cover the same card fields in the same order, and Epoxy compares models with them.
 */
package ui.vehicles;

import android.view.ViewParent;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.selvolio.driver.fleet.R;

import cz.drariren.wddriver.ui.main.data.DeviceListItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeviceItemModel
extends VehicleCardModel
implements GeneratedModel<VehicleCardHolder>
{


    @Override
    public final void handlePreBind(EpoxyViewHolder holder, VehicleCardHolder object, int n) {
        // Reports through validateStateHasNotChangedSinceAdded when the model changed after it was added to the controller and before
        // it was bound.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", n);
    }

    @Override
    public final void handlePostBind(VehicleCardHolder object, int n) {
        // Same check as before binding, but run after bind returns, so a setter called from inside
        // bind is reported.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", n);
    }

    @Override
    public final void addTo(EpoxyController controller) {
        super.addTo(controller);
        // The debug validation registered here is what handlePreBind and handlePostBind later
        // compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DeviceItemModel)) {
            return false;
        }
        // The base model fields are compared first, and the card fields are checked only if they
        // match.
        if (!super.equals(object)) {
            return false;
        }
        VehicleCardModel other = (DeviceItemModel) object;
        if (this.showLoginMark != other.showLoginMark) {
            return false;
        }
        if (this.cardEnabled != other.cardEnabled) {
            return false;
        }
        if (this.visible != other.visible) {
            return false;
        }
        String licensePlate = this.licensePlate;
        // Null-safe comparison: two nulls are equal, while null against a non-null value is
        // unequal.
        if (licensePlate != null ? !licensePlate.equals(other.licensePlate) : other.licensePlate != null) {
            return false;
        }
        String vehicleModel = this.vehicleModel;
        if (vehicleModel != null ? !vehicleModel.equals(other.vehicleModel) : other.vehicleModel != null) {
            return false;
        }
        if (this.loading != other.loading) {
            return false;
        }
        String otherPlaceholder = other.placeholder;
        String placeholder = this.placeholder;
        if (placeholder != null ? !placeholder.equals(otherPlaceholder) : otherPlaceholder != null) {
            return false;
        }
        if (this.testMode != other.testMode) {
            return false;
        }
        Object onSelected = this.onSelected;
        Object otherOnSelected = other.onSelected;
        // A listener that does not override equals matches only the same instance, so passing a
        // new lambda makes the models unequal.
        if (onSelected != null ? !onSelected.equals(otherOnSelected) : otherOnSelected != null) {
            return false;
        }
        return true;
    }

    @Override
    protected final int getDefaultLayout() {
        return R.layout.layout_vehicle_device_item;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in as n * 31 + value, in the same order as equals, with booleans
        // counted as 1 or 0. The four zero terms add nothing but still multiply by 31.
        int n = (((((((super.hashCode() * 31 + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.showLoginMark ? 1 : 0)) * 31
                + (this.cardEnabled ? 1 : 0)) * 31 + (this.visible ? 1 : 0)) * 31;
        n = (n + (this.licensePlate != null ? this.licensePlate.hashCode() : 0)) * 31;
        n = ((n + (this.vehicleModel != null ? this.vehicleModel.hashCode() : 0)) * 31 + (this.loading ? 1 : 0)) * 31;
        n = ((n + (this.placeholder != null ? this.placeholder.hashCode() : 0)) * 31 + (this.testMode ? 1 : 0)) * 31;
        // Any null field adds 0, so a model with every reference field null still hashes from the
        // booleans and super.hashCode.
        return n + (this.onSelected != null ? this.onSelected.hashCode() : 0);
    }

    @Override
    public final DeviceItemModel id(long l) {
        super.id(l);
        return this;
    }

    /**
     * Each call gives a fresh holder for the view built from the layout returned by getDefaultLayout.
     */
    @Override
    protected final VehicleCardHolder createNewHolder(ViewParent parent) {
        VehicleCardHolder vehicleCardHolder = new VehicleCardHolder();
        return vehicleCardHolder;
    }

    @Override
    public final void unbind(VehicleCardHolder holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        // The labels differ from the field names: showLoginMark prints as isLoggedIn, cardEnabled
        // as isLoginAvailable, visible as isDriverAvailable, and placeholder as address.
        return "DeviceItemModel_{isLoggedIn=" + this.showLoginMark + ", isLoginAvailable=" + this.cardEnabled + ", isDriverAvailable=" + this.visible + ", vehicleTitle=" + this.licensePlate + ", vehicleDesc=" + this.vehicleModel + ", isLoading=" + this.loading + ", address=" + this.placeholder + ", isTestMode=" + this.testMode + "}" + super.toString();
    }

    public final DeviceItemModel licensePlate(String licensePlate) {
        // The mutation is reported before the field changes, as in every setter below.
        super.onMutation();
        this.licensePlate = licensePlate;
        return this;
    }

    public final DeviceItemModel vehicleModel(String vehicleModel) {
        super.onMutation();
        this.vehicleModel = vehicleModel;
        return this;
    }

    public final DeviceItemModel visible(boolean visible) {
        super.onMutation();
        this.visible = visible;
        return this;
    }

    public final DeviceItemModel showLoginMark(boolean showLoginMark) {
        super.onMutation();
        this.showLoginMark = showLoginMark;
        return this;
    }

    public final DeviceItemModel cardEnabled(boolean cardEnabled) {
        super.onMutation();
        this.cardEnabled = cardEnabled;
        return this;
    }

    public final DeviceItemModel loading(boolean loading) {
        super.onMutation();
        this.loading = loading;
        return this;
    }

    public final DeviceItemModel onSelected(Function1<? super DeviceListItem.Action, Unit> onSelected) {
        super.onMutation();
        this.onSelected = onSelected;
        return this;
    }

    public final DeviceItemModel testMode(boolean testMode) {
        super.onMutation();
        this.testMode = testMode;
        return this;
    }
}
