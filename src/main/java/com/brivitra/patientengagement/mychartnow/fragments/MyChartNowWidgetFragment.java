/*
 * Hosts a single feature inside a card. It shows the feature's display name as a header and, on
 * the first resume with all inputs present, places the feature's launch fragment in a child
 * container. It also acts as an IComponentHost for that child: navigation and error handling are
 * passed up to the nearest host, either the parent fragment or the Context, while title and
 * refresh calls are ignored. The feature, patient context and encounter context come only from the
 * arguments set in newInstance.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

public class MyChartNowWidgetFragment extends Fragment  implements IComponentHost {

    /**
     * Keys for the three arguments, which the private getters read back.
     */
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_FEATURE";
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_ENCOUNTER_CONTEXT";

    /**
     * Set once a child fragment has been committed, so later resumes do not replace it. It stays
     * false while inputs are missing or no launch fragment exists, so each resume tries again.
     */
    private boolean launched = false;

    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        Fragment fragment = new MyChartNowWidgetFragment();
        Bundle infoBundle = new Bundle();
        infoBundle.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        infoBundle.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        infoBundle.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(infoBundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
        Feature feature = getFeature();
        // A missing feature or an empty display name hides the header label.
        String featureTitle = feature == null ? null : feature.getDisplayName(rootView.getContext(), getPatientContext());

        MyChartTextView headerLabel = (MyChartTextView) rootView.findViewById(R.id.wp_mychart_now_widget_header);
        if (!StringUtils.isNullOrEmpty(featureTitle)) {
            headerLabel.setText(featureTitle);
            headerLabel.setVisibility(View.VISIBLE);
        } else {
            headerLabel.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!launched) {
            Feature feature = getFeature();
            if (feature != null) {
                PatientContext patientContext = getPatientContext();
                EncounterContext encounterContext = getEncounterContext();
                Context context = getContext();
                if (patientContext != null && encounterContext != null && context != null) {
                    String title = feature.getDisplayName(context, patientContext);
                    // The child comes from the feature's activity type, titled with the feature's
                    // display name. A null result leaves the holder empty and launched false.
                    Fragment fragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, title);
                    if (fragment != null) {
                        FragmentTransaction t = getChildFragmentManager().beginTransaction();
                        // replace swaps whatever the holder currently contains for the new
                        // fragment, inside the child fragment manager.
                        t.replace(R.id.wp_mychart_now_widget_holder, fragment);
                        t.commit();
                        launched = true;
                    }
                }
            }
        }
    }

    private Feature getFeature() {
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE)) {
            return getArguments().getParcelable(KEY_FEATURE);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * The parent fragment is preferred over the Context. This returns null when neither implements
     * IComponentHost; the forwarding methods then do nothing and both error handlers return false.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        }
        return null;
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType) {
        if (getComponentHost() != null) {
            // Lets the embedded feature navigate as if it were hosted directly by the outer host.
            getComponentHost().navigateTo(fragment, navigationType);
        }
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        // Not utilized in this use case.
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navigationType, Pair<View, String>[] pairs) {
        if (getComponentHost() != null) {
            getComponentHost().navigateWithTransitions(fragment, navigationType, pairs);
        }
    }

    @Override
    public void setTitleResource(int fragmentResourceId) {
        // Looks up a fragment in the child manager by the given id and removes it if it is added;
        // no title is set.
        Fragment fragment = getChildFragmentManager().findFragmentById(fragmentResourceId);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException exception) {
        // Returns true only when an outer host exists and reports that it handled the error.
        return getComponentHost() != null && getComponentHost().handleWebServiceError(exception);
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException exception) {
        return getComponentHost() != null && getComponentHost().handleFatalError(exception);
    }

    @Override
    public void showTitle(String s) {
        // Not utilized in this use case.
    }
}
