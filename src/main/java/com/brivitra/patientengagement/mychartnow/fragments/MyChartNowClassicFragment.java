/*
 * Hosts one patient's Now page. It fetches NowInfo in onViewCreated; bindNowInfo then registers
 * the encounter, builds its bedside context and splits its features into header, activity-grid and
 * widget child fragments, committed in one transaction, before setting the footer images. After
 * binding it may show a welcome popup once per encounter. Dismissal is stored in
 * SharedPreferences, and an in-memory flag, saved with the instance state, prevents a second popup
 * while one is open. It also acts as IComponentHost for its child fragments and forwards
 * navigation and errors to its parent fragment or activity.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MyChartNowClassicFragment extends Fragment implements IComponentHost {

    private static final String KEY_PATIENT_CONTEXT = "MyChartNowClassicFragment.KEY_PATIENT_CONTEXT";
    /**
     * onActivityResult matches this request code to recognise the welcome popup's result.
     */
    private static final int WELCOME_MSG_ACTIVITY_REQ_CODE = 1;
    private static final String KEY_IS_SHOWING_WELCOME_MSG = ".mychartnow.fragments.MyChartNowClassicFragment._isShowingWelcomeMessage";

    private NowInfo nowInfo;
    /**
     * True from the moment the popup is launched until its result arrives; it is saved across
     * recreation so a restored fragment does not open a second popup.
     */
    private boolean welcomeMessageShown = false;


    /**
     * The patient context is the only argument; everything else comes from the NowInfo fetch.
     */
    public static Fragment newInstance(@NonNull PatientContext patientContext) {
        Fragment fragment = new MyChartNowClassicFragment();
        Bundle attributes = new Bundle();
        attributes.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(attributes);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_classic_fragment, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MSG, welcomeMessageShown);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            welcomeMessageShown = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MSG);
        }

        // Uses the registered MyChartNow component API if one exists and a new instance otherwise.
        // The fetch runs on every view creation, so a recreated view is rebound from fresh data;
        // results reach the private handlers through the static dispatch helpers.
        ComponentAPIProvider provider = ComponentAPIProvider.getDefaultProvider();
        MyChartNowComponentAPI componentAPI = (MyChartNowComponentAPI) provider.getComponentAPI(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (componentAPI == null) {
            componentAPI = new MyChartNowComponentAPI();
        }
        componentAPI.fetchNowInfo(getPatientContext(), new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(NowInfo returnedObject) {
                dispatchNowInfo(MyChartNowClassicFragment.this, returnedObject);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException exception) {
                dispatchServiceError(MyChartNowClassicFragment.this, exception);
            }
        });
    }

    private PatientContext getPatientContext() {
        if (getArguments() == null || !(getArguments().containsKey(KEY_PATIENT_CONTEXT))) {
            return null;
        }
        return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    /**
     * nowInfo must be non-null because its encounter is read before any check. nowInfo is stored
     * even if the view is gone, but child fragments and footers are set up only when the view
     * exists and a bedside context can be built.
     */
    private void bindNowInfo(NowInfo nowInfo) {
        final PatientContext patientContext = getPatientContext();
        final NowEncounter nowEncounter = nowInfo.getEncounter();

        // 1. PatientContext is required.
        if (patientContext == null) {
            return;
        }

        this.nowInfo = nowInfo;

        View myView = getView();
        if (myView == null) {
            return;
        }

        // 2. Register the encounter and build its context.
        ContextProvider.getInstance().registerEncounters(
                patientContext.getOrganization(),
                patientContext.getUser(),
                patientContext.getPatient(),
                Collections.singletonList(nowEncounter)
        );

        // The lookup uses the same organization, user and patient just passed to
        // registerEncounters, and comes after that registration.
        BedsideContext encounterContext = ContextProvider.getInstance().getBedsideContext(
                patientContext.getOrganization(),
                patientContext.getUser(),
                patientContext.getPatient(),
                nowEncounter
        );

        // 3. The encounter context may be null.
        if (encounterContext == null) {
            return;
        }

        ArrayList<Feature> activityFeatures = new ArrayList<>();
        ArrayList<Feature> widgetFeatures = new ArrayList<>();
        ArrayList<Feature> headerFeatures = new ArrayList<>();

        // Widget types go to widget fragments, button-plus types to the header, and everything
        // else to the activity grid; two widgets, one button-plus and four others give lists of
        // sizes 2, 1 and 4.
        for (Feature feature : nowEncounter.getFeatures())
        {
            if (feature.getActivityType().isWidget()) {
                widgetFeatures.add(feature);
            } else if (feature.getActivityType().isButtonPlus()){
                headerFeatures.add(feature);
            } else {
                activityFeatures.add(feature);
            }
        }

        // The header and activity fragments are replaced in their holders, but widget fragments
        // are added to a shared container. Old widgets are therefore removed first in the same
        // transaction so a rebind does not duplicate them. Only widgets whose type has security
        // for this encounter are added.
        FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
        // Add the header fragment
        addHeaderFragment(fragTransaction, nowInfo, headerFeatures);
        // Add the activity fragment
        addActivityFragment(fragTransaction, patientContext, encounterContext, activityFeatures);
        // Remove all existing widget fragments from the page.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MyChartNowWidgetFragment) {
                fragTransaction.remove(fragment);
            }
        }
        // Add widget fragments for each available widget
        for (Feature widget : widgetFeatures) {
            if (widget.getActivityType().hasSecurityForEncounter(encounterContext)) {
                addWidgetFragment(fragTransaction, patientContext, encounterContext, widget);
            }
        }

        // commitAllowingStateLoss lets the commit go ahead when the service callback arrives after
        // the state was saved; in that case the change can be lost when the fragment is restored.
        fragTransaction.commitAllowingStateLoss();

        ImageView footerImageLeft = myView.findViewById(R.id.footerImageLeft);
        footerImageLeft.setImageResource(nowInfo.getContextId().getFooterImageLeft());

        ImageView footerImageRight = myView.findViewById(R.id.footerImageRight);
        footerImageRight.setImageResource(nowInfo.getContextId().getFooterImageRight());
        
        // Runs after binding, so nowInfo is already set for the welcome checks.
        maybeShowWelcomeMessage();
    }

    /**
     * Returns true when there is no context, context ID or encounter, so the popup still shows in
     * those cases. Otherwise the key joins the context ID's unique identifier and the encounter
     * identifier, so "X" and "42" give a key ending "welcomeMessageDismissed_X_42". The popup
     * shows unless that key was stored as true.
     */
    private boolean shouldShowWelcomeMessage(NowContextID contextID) {
        if (getContext() == null || contextID == null || nowInfo.getEncounter() == null) {
            return true;
        }

        SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
        String currentEncounterWelcomeDismissedKey = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextID.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier();

        return !prefs.getBoolean(currentEncounterWelcomeDismissedKey, false);
    }

    /**
     * Writes the same per-encounter key format that shouldShowWelcomeMessage reads, taking the
     * context ID from the encounter's own NowContextID; apply() saves asynchronously. Nothing is
     * stored when any piece is missing.
     */
    private void markWelcomeMessageDismissed() {
        if (getContext() != null && nowInfo != null && nowInfo.getEncounter() != null && nowInfo.getEncounter() != null && nowInfo.getEncounter().getNowContextId() != null) {
            NowContextID contextID = nowInfo.getEncounter().getNowContextId();
            SharedPreferences sharedPref = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            String currentEncounterWelcomeDismissedKey = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextID.uniqueIdentifier() + "_" + nowInfo.getEncounter().getIdentifier();
            editor.putBoolean(currentEncounterWelcomeDismissedKey, true);
            editor.apply();
        }
    }

    /**
     * The flag is set before launching, so a rebind that happens before the result arrives does
     * not open a second popup.
     */
    private void maybeShowWelcomeMessage() {
        if (welcomeMessageShown) {
            return;
        }

        if (nowInfo != null && shouldShowWelcomeMessage(nowInfo.getContextId())) {
            welcomeMessageShown = true;

            MyChartNowWelcomeFragment.showWelcomePopup(this, getPatientContext(), nowInfo, WELCOME_MSG_ACTIVITY_REQ_CODE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Result codes 1 and 2 mark the welcome message as dismissed for this encounter. Any
        // result clears the flag, so a later bind can show the popup again if it was not
        // dismissed.
        if (requestCode == WELCOME_MSG_ACTIVITY_REQ_CODE) {
            if (resultCode == 1 || resultCode == 2) {
                markWelcomeMessageDismissed();
            }

            welcomeMessageShown = false;

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends fetch failures only to the hosting context when it is an IComponentHost, not to a
     * parent fragment, and ignores them otherwise.
     */
    private void notifyServiceError(WebServiceFailedException exception) {
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).handleFatalError(exception);
        }
    }

    /**
     * The IComponentHost methods pass through to getComponentHost and do nothing, or return false,
     * when no host is found.
     */
    @Override
    public void navigateTo(Fragment fragment, NavigationType type) {
        if(getComponentHost() != null){
            getComponentHost().navigateTo(fragment, type);
        }
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType type, Pair<View, String>[] sharedElements) {
        if(getComponentHost() != null){
            getComponentHost().navigateWithTransitions(fragment, type, sharedElements);
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Not implemented
    }

    @Override
    public void setTitleResource(int titleResourceId) {
        // Treats the given id as a child fragment id and removes the fragment found there if it is
        // attached, instead of setting a title.
        Fragment myChartNowHeaderFragment = getChildFragmentManager().findFragmentById(titleResourceId);
        if (myChartNowHeaderFragment != null && myChartNowHeaderFragment.isAdded()){
            getChildFragmentManager().beginTransaction().remove(myChartNowHeaderFragment).commit();
        }
    }

    @Override
    public void showTitle(String s) {
        // Not implemented
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException exception) {
        return getComponentHost() != null && getComponentHost().handleWebServiceError(exception);
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException exception) {
        return getComponentHost() != null && getComponentHost().handleFatalError(exception);
    }

    /**
     * Prefers the parent fragment over the hosting context, the same order
     * MyChartNowClassicActivityFragment uses when it navigates.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost){
            return (IComponentHost) getContext();
        }
        return null;
    }

    private void addWidgetFragment(FragmentTransaction fragTrans, PatientContext patientContext, EncounterContext encounterContext, Feature widget) {
        Fragment singleWidgetFragment = MyChartNowWidgetFragment.newInstance(patientContext, encounterContext, widget);
        // newInstance may return null, and then the widget is skipped.
        if (singleWidgetFragment != null) {
            fragTrans.add(R.id.widget_fragments, singleWidgetFragment);
        }
    }

    /**
     * The header label comes from the stored encounter's NowContextID. It stays null when nowInfo,
     * the encounter or its context ID is missing, which hides the header in the activity fragment.
     * This relies on bindNowInfo having set nowInfo first.
     */
    private void addActivityFragment(FragmentTransaction fragTrans, PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activities) {
        CharSequence activityHeaderLabel = null;

        if(nowInfo != null){
            NowEncounter existingEncounter = nowInfo.getEncounter();
            NowContextID nowContextId = null;
            if(existingEncounter != null){
                nowContextId = existingEncounter.getNowContextId();
            }
            if(nowContextId != null) {
                activityHeaderLabel = nowContextId.getActivityHeader(getContext(), patientContext);
            } else {
                activityHeaderLabel = null;
            }
        }

        Fragment activityFragment = MyChartNowClassicActivityFragment.newInstance(patientContext, encounterContext, activities, activityHeaderLabel);
        fragTrans.replace(R.id.activity_fragment_holder, activityFragment);
    }

    private void addHeaderFragment(FragmentTransaction fragTrans, NowInfo nowInfo, ArrayList<Feature> headerFeatures) {
        Fragment headerFragment = MyChartNowHeaderFragment.newInstance(getPatientContext(), nowInfo, headerFeatures);
        fragTrans.replace(R.id.header_fragment_holder, headerFragment);
    }

    /**
     * The fetch listeners in onViewCreated call these static entry points to reach the private
     * handlers.
     */
    static void dispatchServiceError(MyChartNowClassicFragment fragment, WebServiceFailedException exception) {
        fragment.notifyServiceError(exception);
    }
    static void dispatchNowInfo(MyChartNowClassicFragment fragment, NowInfo nowInfo) {
        fragment.bindNowInfo(nowInfo);
    }
}
