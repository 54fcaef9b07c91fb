/*
 * Epoxy model for the empty-list row with an optional warning. Setters call onMutation before
 * changing a field, and addTo registers debug validation. The bind hooks use that validation to
 * catch changes after the model was added. equals and hashCode cover the permission flag, the
 * warning flag, the warning text and its resource id, and both listeners.
 */
package ui.vehicles;

import android.view.ViewParent;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.selvolio.driver.fleet.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VehiclesEmptyModel
extends EmptyStateModel
implements GeneratedModel<EmptyStateHolder> {
    @Override
    public final void handlePreBind(EpoxyViewHolder holder, EmptyStateHolder object, int n) {
        // Position n is passed through so the report can point at the row that changed before
        // binding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", n);
    }

    @Override
    public final void handlePostBind(EmptyStateHolder object, int n) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", n);
    }

    @Override
    public final void addTo(EpoxyController controller) {
        super.addTo(controller);
        // The model is added to the controller first, and then its state is recorded for the bind
        // checks.
        addWithDebugValidation(controller);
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
        if (this.permissionGranted != other.permissionGranted) {
            return false;
        }
        if (this.showWarning != other.showWarning) {
            return false;
        }
        // The resource id is a plain int compared by value; the text string is compared separately
        // below.
        if (this.warningTextRes != other.warningTextRes) {
            return false;
        }
        String otherWarningText = other.warningText;
        String warningText = this.warningText;
        if (warningText != null ? !warningText.equals(otherWarningText) : otherWarningText != null) {
            return false;
        }
        // One local is reused for both listeners. Each listener is matched by equals, so only the
        // same instance counts as equal unless its type overrides equals.
        Object listener = this.onWarningClick;
        if (listener != null ? !listener.equals(other.onWarningClick) : other.onWarningClick != null) {
            return false;
        }
        listener = this.onRetry;
        Object otherOnRetry = other.onRetry;
        if (listener != null ? !listener.equals(otherOnRetry) : otherOnRetry != null) {
            return false;
        }
        return true;
    }

    @Override
    protected final int getDefaultLayout() {
        return R.layout.no_vehicles_nearby_indicator;
    }

    @Override
    public final int hashCode() {
        // warningTextRes enters the hash as its raw int, while booleans count as 1 or 0.
        int n = (((((((super.hashCode() * 31 + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.permissionGranted ? 1 : 0)) * 31
                + (this.showWarning ? 1 : 0)) * 31 + this.warningTextRes) * 31;
        n = (n + (this.warningText != null ? this.warningText.hashCode() : 0)) * 31;
        n = (n + (this.onWarningClick != null ? this.onWarningClick.hashCode() : 0)) * 31;
        // onRetry is folded in last, matching its place at the end of equals.
        return n + (this.onRetry != null ? this.onRetry.hashCode() : 0);
    }

    @Override
    public final VehiclesEmptyModel id(long l) {
        super.id(l);
        return this;
    }

    @Override
    protected final EmptyStateHolder createNewHolder(ViewParent parent) {
        EmptyStateHolder emptyStateHolder = new EmptyStateHolder();
        return emptyStateHolder;
    }

    @Override
    public final void unbind(EmptyStateHolder holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        return "VehiclesEmptyModel_{isPermissionGranted=" + this.permissionGranted + ", warningVisible=" + this.showWarning + ", warningTextRes=" + this.warningTextRes + ", warningText=" + this.warningText + "}" + super.toString();
    }

    public final VehiclesEmptyModel withEmptyId() {
        // A fixed string id gives this row the same id on every build, so Epoxy can match it
        // across rebuilds.
        super.id("empty");
        return this;
    }

    public final VehiclesEmptyModel setPermissionGranted(boolean granted) {
        // onMutation runs before each field change, so an illegal change after the model was added is
        // reported.
        super.onMutation();
        this.permissionGranted = granted;
        return this;
    }

    public final VehiclesEmptyModel setOnRetryClick(Function0<Unit> locationPermissionRequestClick) {
        super.onMutation();
        // The retry listener is stored in onRetry; the method name and the field name differ.
        this.onRetry = locationPermissionRequestClick;
        return this;
    }

    public final VehiclesEmptyModel setOnLinkClick(Function0<Unit> autoLoginWarningClickListener) {
        super.onMutation();
        // The link listener is stored in onWarningClick.
        this.onWarningClick = autoLoginWarningClickListener;
        return this;
    }

    public final VehiclesEmptyModel setDefaultWarningText() {
        super.onMutation();
        // Only the resource id is set; warningText keeps whatever value it had, and equals
        // compares both.
        this.warningTextRes = R.string.automatic_login_warning_main_screen;
        return this;
    }

    public final VehiclesEmptyModel setWarningVisible(boolean visible) {
        super.onMutation();
        this.showWarning = visible;
        return this;
    }
}
