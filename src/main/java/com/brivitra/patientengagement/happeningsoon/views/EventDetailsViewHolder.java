package com.brivitra.patientengagement.happeningsoon.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.EventDetailsData;

/**
 * Class that represents the ViewHolder for use in the RecyclerView.
 */
public class EventDetailsViewHolder extends RecyclerView.ViewHolder {
    /**
     * One header view is built per holder and reused for every bind.
     */
    private EventDetailsHeaderView headerView;
    private View rootView;

    public EventDetailsViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        // The item layout must contain this container; the header is added to it in code rather
        // than inflated with the item.
        LinearLayout headerViewHolder = itemView.findViewById(R.id.event_details_header_view_holder);
        headerView = new EventDetailsHeaderView(itemView.getContext());
        headerViewHolder.addView(headerView);
    }

    /**
     * Calls the binding of the header view with a pre-selected theme to the view holder.
     * @param data Class that holds all the details of each event item
     */
    public void bind(EventDetailsData data) {
        // With a null theme the root background is left as it is, and the null is passed on so the
        // header also skips its background.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        headerView.bindWithTheme(data, theme);
    }
}
