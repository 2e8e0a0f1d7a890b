package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsAppointmentProcedure;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEventDetailsSurgicalProcedure;

/**
 * View for a procedure, with support for inline education
 */
public class ProcedureViewHolder extends RecyclerView.ViewHolder {
    private MyChartTextView nameText;
    private InlineEducationView educationView;
    private ConstraintLayout container;

    public ProcedureViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.event_details_appointment_procedure_name);
        educationView = itemView.findViewById(R.id.event_details_appointment_procedure_inlineeducation);
        container = itemView.findViewById(R.id.event_details_appointment_container);
    }

    /**
     * Bind inline education to this procedure
     *
     * @param source A source of IInlineEducationProviders
     * @param componentHost A component host to use to load the education provider info
     * @param encounterContext Encounter for this procedure
     * @param parentFragment The fragment showing this view
     */
    public void bindEducation(IInlineEducationSource source, IComponentHost componentHost, EncounterContext encounterContext, Fragment parentFragment) {
        // The encounter is passed twice, as both arguments the education setup takes for context.
        if (educationView.bind(source, componentHost, encounterContext, encounterContext, parentFragment)) {
            // The whole row launches education, not only the education view, and only when setup
            // succeeded.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    educationView.toggle();
                }
            });
            educationView.setVisibility(View.VISIBLE);
        } else {
            // The click listener is cleared here, so a recycled holder does not keep the listener set
            // by an earlier successful bind.
            container.setOnClickListener(null);
            educationView.setVisibility(View.GONE);
        }
    }

    public void bindAppointmentProcedure(InpatientEventDetailsAppointmentProcedure procedure) {
        nameText.setText(procedure.getName());
    }

    public void bindSurgicalProcedure(InpatientEventDetailsSurgicalProcedure procedure) {
        nameText.setText(procedure.getName());
    }

    public void bindProcedureNote(String procedureName) {
        nameText.setText(procedureName);
    }
}
