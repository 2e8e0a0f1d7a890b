// One vaccine dose in the vaccine card's list: its name, the date it was given, and where an outside or not yet reconciled dose comes from.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

/**
 * A vertical pair of text views, the dose name over a detail line. The constructor lays the views
 * out and bind fills them.
 */
public class CovidVaccineItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView detailView;

    /**
     * The padding goes on the top and bottom only, from the item padding dimension. The patient
     * context, status and listener are not read here.
     */
    public CovidVaccineItemView(@NonNull Context context, @Nullable PatientContext patientContext, @Nullable CovidStatus status,
                                @Nullable CovidStatusActionListener actionListener) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_infection_control_item_padding);
        setPadding(0, padding, 0, padding);
        nameView = new TextView(context);
        detailView = new TextView(context);
        addView(nameView);
        addView(detailView);
    }

    /** Outside doses name their organization; doses waiting for reconciliation say so. */
    public void bind(@NonNull CovidAdministeredVaccine vaccine, boolean showOnboarding, @Nullable IPETheme theme, boolean readOnly) {
        // bind may be called again on the same view; the detail is rebuilt from scratch each time,
        // so no old text carries over.
        nameView.setText(vaccine.getName());
        StringBuilder detail = new StringBuilder();
        // The "given" line appears only when the dose has a date, formatted as a medium month, day
        // and year.
        if (vaccine.getAdministeredDate() != null) {
            detail.append(getContext().getString(R.string.wp_infection_control_vaccine_item_given,
                    DateUtil.formatDate(vaccine.getAdministeredDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        }
        // An outside dose with an organization name wins over the pending note. An outside dose
        // with no name falls through to the pending check.
        if (vaccine.isExternal() && vaccine.getOrganizationName() != null) {
            // The newline goes in only when a date line came first, so a lone organization line
            // has no leading blank.
            detail.append(detail.length() > 0 ? "\n" : "").append(getContext().getString(R.string.wp_infection_control_vaccine_item_external, vaccine.getOrganizationName()));
        } else if (vaccine.isPendingReconciliation()) {
            detail.append(detail.length() > 0 ? "\n" : "").append(getContext().getString(R.string.wp_infection_control_vaccine_item_pending));
        }
        detailView.setText(detail);
        // GONE rather than INVISIBLE, so an empty detail takes no space and the row shrinks to the
        // name alone.
        detailView.setVisibility(detail.length() > 0 ? VISIBLE : GONE);
    }
}
