/*
 * Binds one flowsheet to a recycled list cell, setting its name and a click listener that hands
 * the bound flowsheet back.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * A flowsheet cell in the Track My Health list: shows the flowsheet's name and reports taps.
 */
class FlowsheetCellViewHolder extends RecyclerView.ViewHolder {

    interface OnFlowsheetClickListener {
        void onFlowsheetClicked(Flowsheet flowsheet);
    }

    private final TextView nameView;

    FlowsheetCellViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.wp_flowsheet_cell_name);
    }

    void bind(final Flowsheet flowsheet, final OnFlowsheetClickListener listener) {
        nameView.setText(flowsheet.getName());
        // Set again on every bind so a recycled cell reports the flowsheet it now shows; the
        // listener must be non-null, since a tap calls it directly.
        itemView.setOnClickListener(v -> listener.onFlowsheetClicked(flowsheet));
    }

    Context getContext() {
        return itemView.getContext();
    }
}
