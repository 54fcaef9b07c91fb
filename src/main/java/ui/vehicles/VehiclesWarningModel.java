package ui.vehicles;

import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.q_2;
import com.airbnb.epoxy.x_2;
import com.selvolio.driver.fleet.R;

import cz.drariren.wddriver.ui.main.controller.VehiclesListController$AutoLoginWarningClick;

/**
 * Warning banner model; text, resource id and click action all decide equality.
 */
public final class VehiclesWarningModel
extends WarningModel
implements x_2<WarningHolder>
{


    @Override
    public final void a(Object object, int n) {
        q(n, "The model was changed between being added to the controller and being bound.");
    }

    @Override
    public final void b(int n, Object object) {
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
        if (!(object instanceof VehiclesWarningModel)) {
            return false;
        }
        // A superclass mismatch ends the check before any field is read.
        if (!super.equals(object)) {
            return false;
        }
        WarningModel other = (VehiclesWarningModel) object;
        String otherText = other.text;
        String text = this.text;
        if (text != null ? !text.equals(otherText) : otherText != null) {
            return false;
        }
        // The resource id is a primitive, so it is compared with !=.
        if (this.textResId != other.textResId) {
            return false;
        }
        Object onClick = this.onClick;
        Object object2 = other.onClick;
        if (onClick != null ? !onClick.equals(object2) : object2 != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int h() {
        return R.layout.vehicles_warning;
    }

    @Override
    public final int hashCode() {
        int n = super.hashCode() * 31;
        // The zero terms take the place of superclass slots; text comes before the resource id, in
        // the same order as equals.
        n = ((((((n + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.text != null ? this.text.hashCode() : 0)) * 31 + this.textResId) * 31;
        return n + (this.onClick != null ? this.onClick.hashCode() : 0);
    }

    @Override
    public final void j(long l) {
        super.j(l);
    }

    @Override
    public final String toString() {
        return "WarningModel_{text=" + this.text + ", textRes=" + this.textResId + "}" + super.toString();
    }

    public final VehiclesWarningModel withWarningId() {
        // The fixed id "warning" lets the list match this banner across rebuilds.
        super.k("warning");
        return this;
    }

    @Override
    public final void p(Object object) {
        // nothing to release for this model
    }

    @Override
    public final q_2 s() {
        // Gives a new WarningHolder for each view that is created.
        WarningHolder warningHolder = new WarningHolder();
        return warningHolder;
    }

    @Override
    public final void p(q_2 holder) {
        // nothing to release for this model
    }

    public final VehiclesWarningModel setWarningAction(VehiclesListController$AutoLoginWarningClick autoLoginWarningClick) {
        // m must run before the change so that a change after binding is caught.
        super.m();
        this.onClick = autoLoginWarningClick;
        return this;
    }

    public final VehiclesWarningModel setDefaultWarningText() {
        super.m();
        // The same string resource as the empty-state warning, so both banners show matching text.
        this.textResId = R.string.automatic_login_warning_main_screen;
        return this;
    }
}
