/*
 * Decides whether a patient context may see COVID status content, and builds that content's
 * fragment and views. getInfectionControlAccess checks that a patient and an organization are
 * present, then applies a security-point rule that depends on which COVID feature the organization
 * has on. getInfectionControlStatus adds a proxy check and a prelogin feature check on top of that
 * result. createInfectionControlFragment builds the fragment only when access is allowed. The two
 * view factories differ only in which owner, a fragment or an activity, scopes the shared
 * CovidStatusViewModel.
 */
package com.brivitra.patientengagement.infectioncontrol;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.views.InfectionControlView;

public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {
    @Override
    public ComponentAccessResult getInfectionControlAccess(PatientContext patientContext) {
        // patientContext must be non-null here; of the callers shown, only
        // createInfectionControlFragment checks for null before calling in.
        IPEPerson patient = patientContext.getPatient();
        IPEOrganization organization = patientContext.getOrganization();

        if (patient == null || organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // COVID_STATUS_ALWAYS_ON takes priority, so when both features are on the patient must
        // hold COVIDSTATUS and the deny point is never consulted. Under plain COVID_STATUS, access
        // is open unless the patient holds DENYINFECTIOUSDISEASESTATUS.
        if (organization.isFeatureAvailable(SupportedFeature.COVID_STATUS_ALWAYS_ON)) {
            if (!patient.hasSecurityPoint("COVIDSTATUS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (organization.isFeatureAvailable(SupportedFeature.COVID_STATUS)) {
            if (patient.hasSecurityPoint("DENYINFECTIOUSDISEASESTATUS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            // With neither COVID feature on, the result is MISSING_SERVER_UPDATE even for a
            // patient holding every security point.
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult getInfectionControlStatus(PatientContext patientContext) {
        // Any denial from the base check is returned unchanged, so a context with no patient
        // reports NOT_AUTHENTICATED rather than MISSING_SECURITY.
        ComponentAccessResult access = getInfectionControlAccess(patientContext);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            return access;
        }

        // Proxy access is blocked only for this status check; getInfectionControlAccess lets
        // proxies through.
        if (patientContext.isPatientProxy()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // The organization is non-null here because the access check above would otherwise have
        // returned NOT_AUTHENTICATED.
        IPEOrganization organization = patientContext.getOrganization();
        // PRELOGIN_COVID_STATUS is required on top of one of the two COVID features checked
        // earlier.
        if (!organization.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment createInfectionControlFragment(PatientContext patientContext, String covidStatusJson) {
        // Callers get null both for a missing context and for any denied access, so they must
        // handle a null fragment.
        if (patientContext == null) {
            return null;
        }
        if (getInfectionControlAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return CovidStatusFragment.newInstance(patientContext, covidStatusJson);
        }
        return null;
    }

    @Override
    public View createInfectionControlView(
            Context context,
            Fragment fragment,
            IPEPhonebookEntry provider,
            IPETheme themeOverride,
            LiveModel model
    ) {
        InfectionControlView view = new InfectionControlView(context);
        // Scoping to the fragment means repeated calls with the same fragment reuse one
        // CovidStatusViewModel instance.
        CovidStatusViewModel covidStatusViewModel = new ViewModelProvider(fragment).get(CovidStatusViewModel.class);
        PreloginCovidStatusViewModel preloginCovidStatusViewModel = null;
        // instanceof is false for null and for any other LiveModel, so in both cases the view is
        // initialized without a prelogin model.
        if (model instanceof PreloginCovidStatusViewModel) {
            preloginCovidStatusViewModel = (PreloginCovidStatusViewModel) model;
        }
        view.initialize(fragment, covidStatusViewModel, provider, themeOverride, preloginCovidStatusViewModel);
        return view;
    }

    @Override
    public View inflateInfectionControlView(
            Context context,
            FragmentActivity fragmentActivity,
            IPEPhonebookEntry provider,
            IPETheme themeOverride,
            LiveModel model
    ) {
        InfectionControlView view = new InfectionControlView(context);
        // Scoping to the activity shares one CovidStatusViewModel among every view inflated for
        // that activity.
        CovidStatusViewModel covidStatusViewModel = new ViewModelProvider(fragmentActivity).get(CovidStatusViewModel.class);
        PreloginCovidStatusViewModel preloginCovidStatusViewModel = null;
        if (model instanceof PreloginCovidStatusViewModel) {
            preloginCovidStatusViewModel = (PreloginCovidStatusViewModel) model;
        }
        view.initialize(fragmentActivity, covidStatusViewModel, provider, themeOverride, preloginCovidStatusViewModel);
        return view;
    }
}
