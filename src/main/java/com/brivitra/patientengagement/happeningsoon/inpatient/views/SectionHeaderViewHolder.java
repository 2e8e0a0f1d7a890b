/*
 * Sets the text and background of a section header row in a medication list. bindGroup shows the
 * group type's name only for a group with at least one medication and hides the text otherwise.
 * bindHeader shows any title in upper case.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * Section header view for med admin grouped list
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private MyChartTextView headerText;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        findViews();
    }

    private void findViews() {
        headerText = rootView.findViewById(R.id.event_details_med_admin_section_header_text);
    }

    /**
     * A null group, a null medication list and an empty list all take the hidden branch, so empty
     * groups get no visible header.
     */
    public void bindGroup(InpatientMedAdminEventDetails.LinkedMedicationsGroup group, IPETheme theme) {
        if (group != null && group.getMedications() != null && group.getMedications().size() > 0) {
            headerText.setText(group.getGroupType().getName(rootView.getContext()));
            headerText.setVisibility(View.VISIBLE);
            if (theme != null) {
                headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    public void bindHeader(String title, IPETheme theme) {
        // title must be non-null. For example, "Due soon" becomes "DUE SOON".
        headerText.setText(title.toUpperCase());
        if (theme != null) {
            headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
