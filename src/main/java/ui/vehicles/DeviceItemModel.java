package ui.vehicles;

import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.q_2;
import com.airbnb.epoxy.x_2;
import com.selvolio.driver.fleet.R;

/**
 * Card model for a vehicle device; equality and hash cover every bound field so that a change is
 * seen as a model change.
 */
public final class DeviceItemModel
extends VehicleCardModel
implements x_2<VehicleCardHolder>
{


    @Override
    public final void a(Object object, int n) {
        // Reports through q when the model changed after it was added to the controller and before
        // it was bound.
        q(n, "The model was changed between being added to the controller and being bound.");
    }

    @Override
    public final void b(int n, Object object) {
        q(n, "The model was changed during the bind call.");
    }

    @Override
    public final void c(n_2 controller) {
        // Registers with the controller before the superclass hook runs.
        controller.addInternal(this);
        super.d(controller);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof DeviceItemModel)) {
            return false;
        }
        // Superclass state is compared first; the fields of this model are compared after it.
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
        // Null-safe comparison: two null plates are equal, while null and non-null differ.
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
        if (this.active != other.active) {
            return false;
        }
        Object onSelected = this.onSelected;
        Object otherOnSelected = other.onSelected;
        if (onSelected != null ? !onSelected.equals(otherOnSelected) : otherOnSelected != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int h() {
        return R.layout.layout_vehicle_device_item;
    }

    @Override
    public final int hashCode() {
        // The zero terms stand for superclass slots that add nothing; this order must stay the
        // same as in equals.
        int n = (((((((super.hashCode() * 31 + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.showLoginMark ? 1 : 0)) * 31
                + (this.cardEnabled ? 1 : 0)) * 31 + (this.visible ? 1 : 0)) * 31;
        n = (n + (this.licensePlate != null ? this.licensePlate.hashCode() : 0)) * 31;
        n = ((n + (this.vehicleModel != null ? this.vehicleModel.hashCode() : 0)) * 31 + (this.loading ? 1 : 0)) * 31;
        n = ((n + (this.placeholder != null ? this.placeholder.hashCode() : 0)) * 31 + (this.active ? 1 : 0)) * 31;
        // onSelected is compared with equals, so listeners of the same type that are not equal
        // still change the hash.
        return n + (this.onSelected != null ? this.onSelected.hashCode() : 0);
    }

    @Override
    public final void j(long l) {
        super.j(l);
    }

    @Override
    public final void p(Object object) {
        // nothing to release for this model
    }

    /**
     * Each call gives a fresh holder for the view built from the layout returned by h.
     */
    @Override
    public final q_2 s() {
        VehicleCardHolder vehicleCardHolder = new VehicleCardHolder();
        return vehicleCardHolder;
    }

    @Override
    public final void p(q_2 holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        return "DeviceItemModel_{isLoggedIn=" + this.showLoginMark + ", isLoginAvailable=" + this.cardEnabled + ", isDriverAvailable=" + this.visible + ", vehicleTitle=" + this.licensePlate + ", vehicleDesc=" + this.vehicleModel + ", isLoading=" + this.loading + ", address=" + this.placeholder + ", isTestMode=" + this.active + "}" + super.toString();
    }
}
