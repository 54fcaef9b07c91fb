package ui.vehicles;

import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.q_2;
import com.airbnb.epoxy.x_2;
import com.selvolio.driver.fleet.R;

import cz.drariren.wddriver.ui.main.controller.VehiclesListController$AutoLoginWarningClickListener;
import cz.drariren.wddriver.ui.main.controller.VehiclesListController$LocationPermissionRequestClick;

/**
 * Empty-state model; it holds permission state, warning visibility and text, and the retry and
 * warning click listeners.
 */
public final class VehiclesEmptyModel
extends EmptyStateModel
implements x_2<EmptyStateHolder> {
    @Override
    public final void a(Object object, int n) {
        // Reports a change that happened between adding the model to the controller and binding
        // it.
        q(n, "The model was changed between being added to the controller and being bound.");
    }

    @Override
    public final void b(int n, Object object) {
        // Reports a change that happened while the bind call was running.
        q(n, "The model was changed during the bind call.");
    }

    @Override
    public final void c(n_2 controller) {
        controller.addInternal(this);
        super.d(controller);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof VehiclesEmptyModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        EmptyStateModel other = (VehiclesEmptyModel) object;
        // Primitive fields are compared directly; the string and the listeners are compared with
        // null-safe equals.
        if (this.enabled != other.enabled) {
            return false;
        }
        if (this.showWarning != other.showWarning) {
            return false;
        }
        // The resource id is an int, so a plain value compare is enough here.
        if (this.warningTextRes != other.warningTextRes) {
            return false;
        }
        String otherWarningText = other.warningText;
        String warningText = this.warningText;
        if (warningText != null ? !warningText.equals(otherWarningText) : otherWarningText != null) {
            return false;
        }
        Object object2 = this.onWarningClick;
        if (object2 != null ? !object2.equals(other.onWarningClick) : other.onWarningClick != null) {
            return false;
        }
        object2 = this.onRetry;
        Object object3 = other.onRetry;
        if (object2 != null ? !object2.equals(object3) : object3 != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int h() {
        return R.layout.no_vehicles_nearby_indicator;
    }

    @Override
    public final int hashCode() {
        // warningTextRes is added as its raw int value; a change in it changes the hash.
        int n = (((((((super.hashCode() * 31 + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.enabled ? 1 : 0)) * 31
                + (this.showWarning ? 1 : 0)) * 31 + this.warningTextRes) * 31;
        n = (n + (this.warningText != null ? this.warningText.hashCode() : 0)) * 31;
        n = (n + (this.onWarningClick != null ? this.onWarningClick.hashCode() : 0)) * 31;
        // Both listeners take part in the hash, so a new listener instance that is not equal marks
        // the model as changed.
        return n + (this.onRetry != null ? this.onRetry.hashCode() : 0);
    }

    @Override
    public final void j(long l) {
        super.j(l);
    }

    @Override
    public final void p(Object object) {
        // nothing to release for this model
    }

    @Override
    public final q_2 s() {
        EmptyStateHolder emptyStateHolder = new EmptyStateHolder();
        return emptyStateHolder;
    }

    @Override
    public final void p(q_2 holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        return "VehiclesEmptyModel_{isPermissionGranted=" + this.enabled + ", warningVisible=" + this.showWarning + ", warningTextRes=" + this.warningTextRes + ", warningText=" + this.warningText + "}" + super.toString();
    }

    public final VehiclesEmptyModel withEmptyId() {
        // The constant id "empty" means only one such model should appear in one build.
        super.k("empty");
        return this;
    }

    public final VehiclesEmptyModel setPermissionGranted(boolean bl) {
        // m runs before each field change, so an illegal change after the model was added is
        // reported.
        super.m();
        this.enabled = bl;
        return this;
    }

    public final VehiclesEmptyModel setOnRetryClick(VehiclesListController$LocationPermissionRequestClick locationPermissionRequestClick) {
        super.m();
        this.onRetry = locationPermissionRequestClick;
        return this;
    }

    public final VehiclesEmptyModel setOnLinkClick(VehiclesListController$AutoLoginWarningClickListener autoLoginWarningClickListener) {
        super.m();
        this.onWarningClick = autoLoginWarningClickListener;
        return this;
    }

    /**
     * Sets only the resource id; warningText keeps whatever value it had before.
     */
    public final VehiclesEmptyModel setDefaultWarningText() {
        super.m();
        this.warningTextRes = R.string.automatic_login_warning_main_screen;
        return this;
    }

    public final VehiclesEmptyModel setWarningVisible(boolean bl) {
        super.m();
        this.showWarning = bl;
        return this;
    }
}
