package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * View to show instructions, displays as either plain text or HTML
 */
public class InstructionsViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private MyChartTextView plainTextView;
    private FrameLayout htmlContainer;

    public InstructionsViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        findViews();
    }

    private void findViews() {
        plainTextView = rootView.findViewById(R.id.wp_event_details_plain_text_instructions);
        htmlContainer = rootView.findViewById(R.id.wp_event_details_html_instructions_container);
    }

    public void bindPlainInstructions(String plainText) {
        htmlContainer.setVisibility(View.GONE);
        plainTextView.setVisibility(View.VISIBLE);
        plainTextView.setText(plainText);
    }

    /**
     * Each call replaces any earlier view in the container with a new one, so calling it
     * twice on a reused holder shows a single HTML view.
     */
    public void bindHtmlInstructions(String htmlFileContents, EncounterContext encounterContext) {
        final HtmlInstructionsView htmlView = new HtmlInstructionsView(rootView.getContext());
        htmlView.loadHtml(htmlFileContents, encounterContext);

        // Hides the plain text so only one form of the instructions is visible at a time.
        plainTextView.setVisibility(View.GONE);
        htmlContainer.setVisibility(View.VISIBLE);
        htmlContainer.removeAllViews();
        htmlContainer.addView(htmlView);
    }
}
