/*
 * Epoxy model for a clickable warning row. Setters call onMutation before changing the click
 * listener or text resource. addTo registers debug validation, and the bind hooks use it to catch
 * later changes. equals and hashCode compare text, resource id and listener.
 */
package ui.vehicles;

import android.view.ViewParent;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.selvolio.driver.fleet.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VehiclesWarningModel
extends WarningModel
implements GeneratedModel<WarningHolder>
{


    @Override
    public final void handlePreBind(EpoxyViewHolder holder, WarningHolder object, int n) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", n);
    }

    @Override
    public final void handlePostBind(WarningHolder object, int n) {
        // Runs after bind so a change made inside bind is reported with row position n.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", n);
    }

    @Override
    public final void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Debug validation is registered after the base addTo has put the model in the controller.
        addWithDebugValidation(controller);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof VehiclesWarningModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        WarningModel other = (VehiclesWarningModel) object;
        String otherText = other.text;
        String text = this.text;
        if (text != null ? !text.equals(otherText) : otherText != null) {
            return false;
        }
        // textResId is a primitive int here, compared by value.
        if (this.textResId != other.textResId) {
            return false;
        }
        Object onClick = this.onClick;
        Object otherOnClick = other.onClick;
        // The listener matches only by equals, so only the same instance counts as equal unless
        // its type overrides equals.
        if (onClick != null ? !onClick.equals(otherOnClick) : otherOnClick != null) {
            return false;
        }
        return true;
    }

    @Override
    protected final int getDefaultLayout() {
        return R.layout.vehicles_warning;
    }

    @Override
    public final int hashCode() {
        int n = super.hashCode() * 31;
        // Text, then the int resource id, then the listener are folded in, each after a multiply
        // by 31, in the same order as equals.
        n = ((((((n + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.text != null ? this.text.hashCode() : 0)) * 31 + this.textResId) * 31;
        return n + (this.onClick != null ? this.onClick.hashCode() : 0);
    }

    @Override
    public final VehiclesWarningModel id(long l) {
        super.id(l);
        return this;
    }

    @Override
    public final String toString() {
        return "WarningModel_{text=" + this.text + ", textRes=" + this.textResId + "}" + super.toString();
    }

    public final VehiclesWarningModel withWarningId() {
        // The fixed id "warning" gives this row a stable identity across rebuilds.
        super.id("warning");
        return this;
    }

    @Override
    protected final WarningHolder createNewHolder(ViewParent parent) {
        WarningHolder warningHolder = new WarningHolder();
        return warningHolder;
    }

    @Override
    public final void unbind(WarningHolder holder) {
        // nothing to release for this model
    }

    public final VehiclesWarningModel setWarningAction(Function0<Unit> autoLoginWarningClick) {
        // onMutation must run before the change so that a change after binding is caught.
        super.onMutation();
        // The listener is stored as onClick; the setter name does not match the field name.
        this.onClick = autoLoginWarningClick;
        return this;
    }

    public final VehiclesWarningModel setDefaultWarningText() {
        super.onMutation();
        // Only the resource id changes; text is left as it was, and equals still compares it.
        this.textResId = R.string.automatic_login_warning_main_screen;
        return this;
    }
}
