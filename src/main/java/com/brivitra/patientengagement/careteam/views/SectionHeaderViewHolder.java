/*
 * Shows a section title in the care team list from a String item, and uses the same text as the
 * header's content description.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public class SectionHeaderViewHolder extends BaseListViewHolder
{
    private final MyChartTextView headerText;

    public SectionHeaderViewHolder(View itemView)
    {
        super(itemView);

        headerText = itemView.findViewById(R.id.wp_careteam_sectionheader_textview);
    }

    @Override
    public void bind(Object data, PatientContext patientContext)
    {
        String header = null;

        if (data instanceof String)
        {
            header = (String)data;
        }
        // Non-String data returns early, so the view keeps whatever text it last showed.
        if (header == null)
        {
            return;
        }

        headerText.setText(header);
        headerText.setContentDescription(header);
    }
}
