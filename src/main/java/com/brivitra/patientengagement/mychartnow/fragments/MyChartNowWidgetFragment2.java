/*
 * Hosts one feature as a widget. The feature, patient context and encounter context travel as
 * parcelable arguments, and the view shows the feature's display name as a header. On the first
 * resume with all three values present, the feature's activity type supplies a launch fragment,
 * which is placed in the holder as a child. If that child can auto-refresh, it is registered with
 * the host when the host owns auto-refresh. As a component host itself, the fragment passes errors
 * and navigation up to its own host, looked up on each call from the parent fragment or else the
 * context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

public class MyChartNowWidgetFragment2 extends Fragment implements IComponentHost {
    /**
     * Set only after a child launch fragment is committed, so later resumes do not replace it;
     * while it stays false, every resume retries the launch, for example after an early return for
     * a missing argument.
     */
    private boolean launched = false;

    @NonNull
    public static Fragment newInstance(@Nullable PatientContext patientContext,
                                       @Nullable EncounterContext encounterContext,
                                       @NonNull Feature feature)
    {
        Fragment fragment = new MyChartNowWidgetFragment2();

        // Null contexts are stored as they are; the getters then return null and onResume skips
        // the launch.
        Bundle arguments = new Bundle();
        arguments.putParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT", patientContext);
        arguments.putParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT", encounterContext);
        arguments.putParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE", feature);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View myCharNowWidgetFragmentView = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);

        Feature feature = getFeature();

        // The header name comes from the feature and the patient context; with no feature it stays
        // null and the header is hidden below.
        String featureName = feature == null ? null : feature.getDisplayName(myCharNowWidgetFragmentView.getContext(), getPatientContext());

        MyChartTextView header = myCharNowWidgetFragmentView.findViewById(R.id.wp_mychart_now_widget_header);

        // set the header
        if (!StringUtils.isBlank(featureName)) {
            header.setText(featureName);
            // setAllCaps(false) shows the name with its own casing instead of forcing upper case.
            header.setAllCaps(false);
            header.setVisibility(View.VISIBLE);
        } else {
            // Blank names, as well as null, collapse the header with GONE so it takes no space in
            // the layout.
            header.setVisibility(View.GONE);
        }

        return myCharNowWidgetFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!launched) {
            Feature feature = getFeature();

            // Returning here leaves launched false, so the next resume tries again.
            if (feature == null) {
                return;
            }

            PatientContext patientContext = getPatientContext();
            EncounterContext encounterContext = getEncounterContext();
            Context context = getContext();

            if (patientContext == null || encounterContext == null || context == null) {
                return;
            }

            // All three values are required before this call, and the display name passed in is
            // computed with the same context and patient as the header.
            Fragment fragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));

            if (fragment != null) {
                // The child fragment manager ties the launched fragment to this fragment's
                // lifecycle, and replace removes any child already in the holder.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.wp_mychart_now_widget_holder, fragment);
                transaction.commit();

                launched = true;

                // Registration needs both sides: the child must support auto-refresh and the
                // resolved host must own it; otherwise the child is shown without registration.
                if (fragment instanceof IMyChartNowComponentAPI.AutoRefreshWidgette) {
                    IComponentHost componentHost = getComponentHost();

                    if (componentHost instanceof IMyChartNowComponentAPI.AutoRefreshOwner) {
                        ((IMyChartNowComponentAPI.AutoRefreshOwner) componentHost).registerAutoRefreshWidget((IMyChartNowComponentAPI.AutoRefreshWidgette) fragment);
                    }
                }
            }
        }
    }

    @Nullable
    private Feature getFeature()
    {
        // Each argument getter returns null when arguments are missing or lack the key, which
        // covers fragments built without newInstance.
        if (getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE")) {
            return getArguments().getParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE");
        }

        return null;
    }

    @Nullable
    private IComponentHost getComponentHost()
    {
        // The parent fragment wins over the context, so a nested widget reports to its enclosing
        // fragment instead of the activity; null means no host, and the forwarding methods below
        // then do nothing or return false.
        if (getParentFragment() instanceof IComponentHost) {
            return ((IComponentHost)getParentFragment());
        } else if (getContext() instanceof IComponentHost) {
            return ((IComponentHost)getContext());
        } else {
            return null;
        }
    }

    @Nullable
    private EncounterContext getEncounterContext()
    {
        if(getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT")) {
            return getArguments().getParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT");
        }

        return null;
    }

    @Nullable
    private PatientContext getPatientContext()
    {
        if(getArguments() != null && getArguments().containsKey(".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT")) {
            return getArguments().getParcelable(".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT");
        }

        return null;
    }

    @Override
    public void setTitleResource(int fragmentId) {
        // Looks up a child by the given id and removes it when it is attached; an id that matches
        // nothing leaves the children unchanged.
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentId);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void showTitle(String message) {

    }

    @Override
    public void setRefreshEnabled(boolean enabled) {

    }

    @Override
    public boolean handleWebServiceError(@NonNull final WebServiceFailedException error){
        // False when no host is found, meaning the error was not handled.
        return getComponentHost() != null && getComponentHost().handleWebServiceError(error);
    }

    @Override
    public boolean handleFatalError(@NonNull final WebServiceFailedException error){
        return getComponentHost() != null && getComponentHost().handleFatalError(error);
    }

    @Override
    public void navigateTo(@NonNull final Fragment fragment, @NonNull final NavigationType navigationType) {
        // Navigation is dropped silently when no host can be resolved.
        if(getComponentHost() != null){
            getComponentHost().navigateTo(fragment, navigationType);
        }
    }

    @Override
    public void navigateWithTransitions(@NonNull final Fragment fragment, @NonNull final NavigationType navigationType, @NonNull final Pair<View, String>[] sharedElements) {
        if(getComponentHost() != null) {
            getComponentHost().navigateWithTransitions(fragment, navigationType, sharedElements);
        }
    }

}
