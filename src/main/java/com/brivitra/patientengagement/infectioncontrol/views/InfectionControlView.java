// The COVID status card a host screen embeds (e.g. before login): shows the status its prelogin model loads.
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusViewModel;

public class InfectionControlView extends FrameLayout implements PreloginCovidStatusViewModel.StatusChangeListener {

    private final CovidStatusView statusView;
    private IPETheme theme;
    @Nullable
    private PreloginCovidStatusViewModel preloginModel;

    public InfectionControlView(Context context) {
        super(context);
        statusView = new CovidStatusView(context);
        statusView.setVisibility(GONE);
        addView(statusView);
    }

    /**
     * The owner (fragment or activity) scopes the shared status view model; the prelogin model, when
     * given, loads the status for the phonebook entry and reports each change here.
     */
    public void initialize(LifecycleOwner owner, CovidStatusViewModel covidStatusViewModel, IPEPhonebookEntry provider,
                           IPETheme theme, @Nullable PreloginCovidStatusViewModel preloginModel) {
        this.theme = theme;
        this.preloginModel = preloginModel;
        if (preloginModel != null) {
            preloginModel.attachChangeListener(this);
            onStatusChanged();
        }
    }

    @Override
    public void onStatusChanged() {
        CovidStatus status = preloginModel != null ? preloginModel.getCovidStatus() : null;
        if (status == null) {
            statusView.setVisibility(GONE);
            return;
        }
        statusView.bind(status, preloginModel.getPatientContext(), theme, true, null, false, null);
        statusView.setVisibility(VISIBLE);
    }
}
