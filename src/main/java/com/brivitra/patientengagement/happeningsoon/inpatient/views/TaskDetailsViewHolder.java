/*
 * Shows the header and frequency of an inpatient task. The header view is built once in the
 * constructor and added to the layout container. bindTask refills it with the event, applies the
 * theme background and sets the frequency line.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

/**
 * View for task details
 */
public class TaskDetailsViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private EventDetailsHeaderView headerView;
    private MyChartTextView frequencyText;

    public TaskDetailsViewHolder(View view) {
        super(view);

        rootView = view;
        // The header is created here rather than in bindTask, so reusing the holder does not add a
        // second header to the container.
        ViewGroup headerContainerView = (LinearLayout) view.findViewById(R.id.event_details_header_view_container);
        headerView = new EventDetailsHeaderView(view.getContext());
        headerContainerView.addView(headerView);

        findViews();
    }

    private void findViews() {
        frequencyText = rootView.findViewById(R.id.event_details_task_frequency);
    }

    public void bindTask(InpatientEvent event, InpatientTaskEventDetails details, IPETheme theme) {
        headerView.bind(event);
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyText.setBackgroundColor(
                    theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // The model returns the frequency lower-cased inside a formatted string, or an empty
        // string when the frequency is blank, which leaves this line empty.
        frequencyText.setText(details.getFrequencyText(itemView.getContext()));
    }
}
