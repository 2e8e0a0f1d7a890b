/*
 * Shows delivery methods as checkable rows, one per DeliveryMethod in the list, with one address
 * shared by every non-pickup row. The base adapter creates a ViewHolder per row view and calls
 * bindItem for each position. Binding sets the method's display text, shows or hides the
 * address, and checks the row whose position equals selectedIndex. setSelectedIndex changes which
 * row is checked the next time rows are bound.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListAdapterBase;

import java.util.List;

/**
 * ListAdapter for Delivery Methods
 */
public class DeliveryMethodAdapter extends ListAdapterBase {
    private String address;
    /**
     * Position of the checked row; a value outside the list leaves every row unchecked.
     */
    private int selectedIndex;

    /**
     * Constructor - Taking a list of delivery methods, an address, and an index for the selected delivery method
     */
    public DeliveryMethodAdapter(Context context, List methods, String address, int selectedDeliveryMethodIdx) {
        super(context, R.layout.wp_med_delivery_method_item, methods);
        this.address = address;
        selectedIndex = selectedDeliveryMethodIdx;
    }

    @Override
    protected Object createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.container = v.findViewById(R.id.wp_deliverymethod_container);
        holder.nameView = (TextView)v.findViewById(R.id.wp_deliverymethod_name);
        holder.addressView = (TextView)v.findViewById(R.id.wp_deliverymethod_address);
        return holder;
    }

    @Override
    protected void bindItem(int position, Object data, Object holder, Context context) {
        bindDeliveryMethod(position, (DeliveryMethod)data, holder, context);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Method to bind delivery method to view
     */
    protected void bindDeliveryMethod(int position, DeliveryMethod method, Object holder, Context context) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // When getDeliveryMethodText gives blank text, the whole row is hidden, though its checked
        // state is still set at the end.
        String name = MedicationRefillUtils.getDeliveryMethodText(getContext(), method.getType());

        //Checking for valid delivery method
        if(!StringUtils.isBlank(name)) {
            viewHolder.container.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(name);

            // Pickup never shows the address, and other methods show it only when it isn't blank.
            // Both visibility states are set explicitly because a holder's views may be bound
            // again for a different row.
            if(method.getType() != DeliveryMethod.DeliveryMethodType.Pickup && !StringUtils.isBlank(address)) {
                viewHolder.addressView.setVisibility(View.VISIBLE);
                viewHolder.addressView.setText(address);
            }
            else {
                viewHolder.addressView.setVisibility(View.GONE);
            }
        }
        else {
            viewHolder.container.setVisibility(View.GONE);
        }

        ((CheckedTextView)viewHolder.nameView).setChecked(selectedIndex == position);
    }

    /**
     * Holds the views of one delivery method row
     */
    private static class ViewHolder {
        View container;
        TextView nameView;
        TextView addressView;
    }
}
