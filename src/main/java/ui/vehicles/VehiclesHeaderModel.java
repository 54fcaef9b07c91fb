/*
 * Epoxy model for the vehicles list header. The header text comes from a string or a resource id,
 * and setTitleRes sets the resource id. The model follows the same add, validate and bind-check
 * cycle as the other row models. equals and hashCode compare both text sources.
 */
package ui.vehicles;

import android.view.ViewParent;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.selvolio.driver.fleet.R;

public final class VehiclesHeaderModel
extends TextModel
implements GeneratedModel<TextViewHolder>
{


    @Override
    public final void handlePreBind(EpoxyViewHolder holder, TextViewHolder object, int n) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", n);
    }

    @Override
    public final void handlePostBind(TextViewHolder object, int n) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", n);
    }

    @Override
    public final void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof VehiclesHeaderModel)) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }
        // After super.equals passes, only text and textResId decide equality.
        TextModel other = (VehiclesHeaderModel) object;
        String otherText = other.text;
        String text = this.text;
        if (text != null ? !text.equals(otherText) : otherText != null) {
            return false;
        }
        Integer textResId = this.textResId;
        // textResId is a boxed Integer compared with equals, so two different boxes holding the
        // same value match and null is allowed.
        if (textResId != null ? !textResId.equals(other.textResId) : other.textResId != null) {
            return false;
        }
        return true;
    }

    @Override
    protected final int getDefaultLayout() {
        return R.layout.item_vehicles_list_header;
    }

    @Override
    public final int hashCode() {
        int n = super.hashCode() * 31;
        // The four zero terms each shift by 31 before text and textResId are folded in, in the
        // order equals checks them.
        n = (((((n + 0) * 31 + 0) * 31 + 0) * 31 + 0) * 31 + (this.text != null ? this.text.hashCode() : 0)) * 31;
        return n + (this.textResId != null ? this.textResId.hashCode() : 0);
    }

    @Override
    public final VehiclesHeaderModel id(long l) {
        super.id(l);
        return this;
    }

    public final VehiclesHeaderModel setTitleRes(Integer n) {
        // onMutation is called before every change, so the model can be checked for changes during or after
        // binding.
        super.onMutation();
        // Passing null clears the resource id, which then hashes as 0.
        this.textResId = n;
        return this;
    }

    @Override
    protected final TextViewHolder createNewHolder(ViewParent parent) {
        TextViewHolder textViewHolder = new TextViewHolder();
        return textViewHolder;
    }

    @Override
    public final void unbind(TextViewHolder holder) {
        // nothing to release for this model
    }

    @Override
    public final String toString() {
        // The label reads HeaderModel_ rather than the class name, and text prints as title.
        return "HeaderModel_{title=" + this.text + ", titleRes=" + this.textResId + "}" + super.toString();
    }

    public final VehiclesHeaderModel withVehiclesHeaderId() {
        // The fixed id "vehicles_header" keeps the header row matched across rebuilds.
        super.id("vehicles_header");
        return this;
    }
}
