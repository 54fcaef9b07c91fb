package ui.vehicles;

import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.q_2;
import com.airbnb.epoxy.x_2;
import com.selvolio.driver.fleet.R;

/**
 * Header model for the vehicle list; it can show either literal text or a string resource.
 */
public final class VehiclesHeaderModel
extends TextModel
implements x_2<TextViewHolder>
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
        if (!(object instanceof VehiclesHeaderModel)) {
            return false;
        }
        // The superclass check runs first, then text and resource id are compared without null
        // risk.
        if (!super.equals(object)) {
            return false;
        }
        TextModel other = (VehiclesHeaderModel) object;
        String otherText = other.text;
        String text = this.text;
        if (text != null ? !text.equals(otherText) : otherText != null) {
            return false;
        }
        Integer textResId = this.textResId;
        if (textResId != null ? !textResId.equals(other.textResId) : other.textResId != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int h() {
        return R.layout.item_vehicles_list_header;
    }

    @Override
    public final int hashCode() {
        int n = super.hashCode() * 31;
        // The four zero terms keep the hash layout fixed; text goes in before the resource id, as
        // in equals.
        n = (((((n + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.text != null ? this.text.hashCode() : 0)) * 31;
        return n + (this.textResId != null ? this.textResId.hashCode() : 0);
    }

    @Override
    public final void j(long l) {
        super.j(l);
    }

    public final VehiclesHeaderModel setTitleRes(Integer n) {
        // m is called before every change, so the model can be checked for changes during or after
        // binding.
        super.m();
        this.textResId = n;
        return this;
    }

    @Override
    public final void p(Object object) {
        // nothing to release for this model
    }

    @Override
    public final q_2 s() {
        TextViewHolder textViewHolder = new TextViewHolder();
        return textViewHolder;
    }

    @Override
    public final void p(q_2 holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        return "HeaderModel_{title=" + this.text + ", titleRes=" + this.textResId + "}" + super.toString();
    }

    public final VehiclesHeaderModel withVehiclesHeaderId() {
        // A fixed id keeps this header stable when the list is rebuilt.
        super.k("vehicles_header");
        return this;
    }
}
