/*
 * Builds a row of tabs that switches a feature between encounter and patient context. The
 * encounter context and feature type come from arguments. onCreateView builds an encounter tab,
 * selected by default, and builds a patient tab only when the feature type allows patient access;
 * it then registers for alert-invalidated broadcasts. The initial build and each broadcast
 * recompute the badge counts on the tabs. A tab click updates the stored switcher context,
 * reselects the tabs and tells the parent fragment when it listens for context switches.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.views.MyChartNowSwitcherTab;

import java.util.Optional;

public class NowSwitcherFragment extends Fragment implements IMyChartNowComponentAPI.IMyChartNowSwitcher {
    /**
     * Rebuilt on each onCreateView; a tab field stays null when its tab is not created, and the
     * methods that use the tabs check for null.
     */
    private LinearLayout switcherContainer;
    private MyChartNowSwitcherTab encounterTab, patientTab;
    /**
     * Starts as Encounter and changes only to a tab's non-null context, so getSwitcherContext does
     * not return null.
     */
    private IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext = IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
    /**
     * Any broadcast of the registered action only refreshes badge counts; the intent itself is not
     * read.
     */
    private final BroadcastReceiver contextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onContextChanged(NowSwitcherFragment.this);
        }
    };

    private void registerReceiver(final Context context) {
        // Listens for the patient alert invalidation action, which is when badge counts can
        // change.
        BroadcastManager.registerReceiver(context, contextReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    private void onTabClicked(final MyChartNowSwitcherTab switcherTab) {
        // Clicks without a tab or without a switcher context are ignored and leave the current
        // selection unchanged.
        if (switcherTab == null) {
            return;
        }

        MyChartNowSwitcherContext context = switcherTab.getSwitcherContext();
        if (context == null) {
            return;
        }
        switcherContext = context;

        // we'll manually change tabs
        boolean encounterSelected = context == MyChartNowSwitcherContext.Encounter;
        // Both tabs are set explicitly, so the clicked tab is selected and the other is cleared; a
        // missing patient tab is skipped.
        boolean patientSelected = context == MyChartNowSwitcherContext.Patient;
        if (encounterTab != null) {
            encounterTab.setTabSelected(encounterSelected, true);
        }
        if (patientTab != null) {
            patientTab.setTabSelected(patientSelected, true);
        }

        // notify the listener (if it's exposed itself)
        Fragment parent = getParentFragment();
        // Only the parent fragment is checked, not the activity; without a listener the switch is
        // stored but not announced.
        if (parent instanceof IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener) {
            ((IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener)parent).onContextSwitched(context);
        }
    }

    private static void onContextChanged(final NowSwitcherFragment switcher) {
        switcher.refreshBadgeCounts();
    }

    @NonNull
    public static IMyChartNowComponentAPI.IMyChartNowSwitcher newInstance(final EncounterContext encounterContext,
                                                                          final MyChartNowFeatureType featureType) {
        NowSwitcherFragment fragment = new NowSwitcherFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_ENCOUNTER_CONTEXT", encounterContext);
        // The feature type is stored as its ordinal, with -1 for null, and getFeatureType maps it
        // back through values(). For example, the third constant is stored as 2 and read back as
        // values()[2], so the enum order must match between storing and reading.
        arguments.putInt("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_FEATURE_TYPE", featureType == null ? -1 : featureType.ordinal());
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    private EncounterContext getEncounterContext() {
        EncounterContext context = null;

        if (getArguments() != null && getArguments().containsKey("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_ENCOUNTER_CONTEXT")) {
            context = getArguments().getParcelable("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_ENCOUNTER_CONTEXT");
        }

        return context;
    }

    @Nullable
    private MyChartNowFeatureType getFeatureType() {
        MyChartNowFeatureType featureType = null;

        if (getArguments() != null && getArguments().containsKey("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_FEATURE_TYPE")) {
            int index = getArguments().getInt("com.brivitra.patientengagement.mychartnow.fragments.NowSwitcherFragment.KEY_FEATURE_TYPE");
            if (index != -1) {
                featureType = MyChartNowFeatureType.values()[index];
            }
        }

        return featureType;
    }

    @NonNull
    private MyChartNowSwitcherTab createTab(@NonNull final MyChartNowSwitcherContext tabSwitcherContext,
                                            @NonNull final NowContextID tabContextID) {
        // Must run after switcherContainer is inflated, since the new tab adds itself to it.
        MyChartNowSwitcherTab switcherTab = new MyChartNowSwitcherTab(getContext());
        switcherTab.setSwitcherContext(tabSwitcherContext);

        MyChartNowFeatureType featureType = getFeatureType();
        // featureType is non-null here because onCreateView returns before creating tabs when it
        // is null.
        switcherTab.setLabel(tabContextID.getTabName(featureType));
        switcherTab.setImage(tabContextID.getTabIcon(featureType));

        switcherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v instanceof MyChartNowSwitcherTab) {
                    MyChartNowSwitcherTab tab = (MyChartNowSwitcherTab)v;
                    onTabClicked(tab);
                }
            }
        });

        // Width 0 with weight 1 shares the row equally: one tab fills it, and two tabs get half
        // each.
        switcherContainer.addView(switcherTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        return switcherTab;
    }

    @Nullable
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // cleanup any previous instance
        if (switcherContainer != null) {
            // Clears views and tab references left from an earlier view of this same instance
            // before building new ones.
            switcherContainer.removeAllViews();
            switcherContainer = null;
            encounterTab = null;
            patientTab = null;
        }

        switcherContainer = (LinearLayout)inflater.inflate(R.layout.wp_mychart_now_switcher_fragment, container, false);

        // create the switcher tabs and select the first one
        MyChartNowFeatureType featureType = getFeatureType();
        EncounterContext encounterContext = getEncounterContext();
        // With no feature type or encounter, the empty container is returned with no tabs, no
        // badges and no broadcast registration.
        if (featureType == null || encounterContext == null || encounterContext.getEncounter() == null) {
            return switcherContainer;
        }

        // The encounter's display name selects the context ID for the tab; a name that maps to no
        // ID also yields an empty switcher.
        final NowContextID encounterContextID = NowContextID.getValueFromString(encounterContext.getEncounter().getDisplayName());
        if (encounterContextID == null) {
            return switcherContainer;
        }

        // The elevation goes on the parent container with a bounds outline, so the shadow follows
        // that container's rectangle; without a context the elevation stays 0.
        if (container != null) {
            // add a small elevation to the container
            float elevation = 0;
            Context context = getContext();
            if (context != null) {
                elevation = context.getResources().getDimensionPixelSize(R.dimen.wp_mychart_now_switcher_elevation);
            }
            container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            container.setElevation(elevation);
        }


        encounterTab = createTab(MyChartNowSwitcherContext.Encounter, encounterContextID);
        switcherContext = MyChartNowSwitcherContext.Encounter;
        // The second argument is false here and true in onTabClicked, which separates the initial
        // selection from a user click.
        encounterTab.setTabSelected(true, false); // select the encounter tab by default

        // only create the patient tab if we have permission to it
        if (featureType.hasSecurityForPatient(encounterContext)) {
            // The patient tab takes its label and icon from NowContextID.None.
            patientTab = createTab(MyChartNowSwitcherContext.Patient, NowContextID.None);
        }

        // Registration happens only when tabs were built, and badges are set right away so they
        // show before any broadcast arrives.
        Optional.ofNullable(getContext()).ifPresent(context -> registerReceiver(context));
        refreshBadgeCounts();

        return switcherContainer;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same receiver instance that registerReceiver used.
        Optional.ofNullable(getContext()).ifPresent(context -> unregisterReceiver(context));
        super.onDestroyView();
    }

    @Override
    public @NonNull MyChartNowSwitcherContext getSwitcherContext()
    {
        return switcherContext;
    }

    private void unregisterReceiver(final Context context) {
        BroadcastManager.unregisterReceiver(context, contextReceiver);
    }

    private void refreshBadgeCounts() {
        // Arguments are read fresh on each call; any missing part sets a badge to 0 instead of
        // leaving an old count.
        EncounterContext encounterContext = getEncounterContext();
        MyChartNowFeatureType featureType = getFeatureType();
        IPEEncounter encounter = null;
        IPEPatient patient = null;

        if (encounterContext != null) {
            encounter = encounterContext.getEncounter();
            patient = encounterContext.getPatient();
        }

        if (encounterTab != null) {
            int encounterBadge = 0;
            if (encounter != null && featureType != null) {
                // Encounter badges count the feature's encounter-specific alert types across the
                // encounters returned for the patient. The patient badge below counts the
                // feature's general alert types in the patient's own alerts.
                encounterBadge = IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(encounter.getEncounters(encounterContext.getPatient()), featureType.getEncounterSpecificAlertTypes());
            }

            encounterTab.setBadgeCount(encounterBadge);
        }

        if (patientTab != null) {
            int patientBadge = 0;
            if (patient != null && featureType != null) {
                patientBadge = IPEAlert.PEAlertType.getBadgeCountForAlertTypes(patient.getAlerts(), featureType.getAlertTypes());
            }
            patientTab.setBadgeCount(patientBadge);
        }
    }
}
