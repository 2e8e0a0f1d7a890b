// The COVID status screen's screenings card: the screenings the patient filled in before, each opening its answers.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusActionListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

/**
 * Lists the previous screenings under a count title; rows open a screening through the action
 * listener only when the listener exists and the card is not read-only.
 */
public class ScreeningsCardView extends InfectionControlBannerView {

    public ScreeningsCardView(@NonNull Context context, @Nullable PatientContext patientContext,
                              @Nullable CovidStatusActionListener actionListener, boolean readOnly) {
        super(context, patientContext, actionListener, readOnly);
    }

    @Override
    public void applyStatus(@NonNull CovidStatus status, @Nullable IPETheme theme) {
        // Runs first so the theme is stored on the card before any banner color is computed.
        super.applyStatus(status, theme);
        // The count is both the plural selector and the format argument; for example, three
        // screenings pick the form for 3 and show 3, and an empty list passes 0.
        int count = status.getPreviousScreenings().size();
        // No subtext hides the standard subtext line, and no color keeps the title's current
        // color.
        bindStatus(getResources().getQuantityString(R.plurals.wp_infection_control_screenings_count, count, count), null,
                R.drawable.wp_now_icon_questionnaires, null);
        // A fresh list is built on each call; setCustomSubtext swaps it in for the old one, so
        // rebinding does not duplicate rows.
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.wp_infection_control_item_padding);
        for (CovidPreviousScreening screening : status.getPreviousScreenings()) {
            TextView row = new TextView(getContext());
            row.setText(screening.getTitle());
            row.setPadding(0, padding, 0, padding);
            // Without a theme, rows keep the default text color.
            if (theme != null) {
                row.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
            }
            // Before sign-in (read-only) the screenings only show.
            if (actionListener != null && !readOnly) {
                row.setOnClickListener(v -> actionListener.onPreviousScreeningClicked(screening));
            }
            list.addView(row);
        }
        setCustomSubtext(list);
        // Shows the list at once instead of leaving the card's default collapsed state; a tap on
        // the card can still hide it.
        setSubtextCollapsed(false);
    }
}
