/*
 * Shows a grid of feature buttons for one patient encounter and launches the feature the user
 * picks. newInstance stores the patient context, encounter context, feature list and header label
 * in the arguments, and every later step reads them back from there. onCreateView sets up the
 * header and grid and registers two broadcast receivers, onViewCreated fills the grid, and
 * onDestroyView unregisters the receivers. A badge-invalidated broadcast for the same encounter
 * fetches a fresh count for the matching feature, writes it into the stored list and rebuilds the
 * buttons, while a patient-alert broadcast rebuilds them directly.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.NowWebServiceFactory;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

import java.util.ArrayList;
import java.util.Optional;

public class MyChartNowClassicActivityFragment extends Fragment {

    private final static String KEY_PATIENT_CONTEXT = ".mychartnow." + MyChartNowClassicActivityFragment.class.getSimpleName()+ ".KEY_PATIENT_CONTEXT";
    private final static String KEY_ENCOUNTER_CONTEXT = ".mychartnow." + MyChartNowClassicActivityFragment.class.getSimpleName() + ".KEY_ENCOUNTER_CONTEXT";
    private final static String KEY_ACTIVITIES = ".mychartnow." + MyChartNowClassicActivityFragment.class.getSimpleName() + ".KEY_ACTIVITIES";
    private final static String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow." + MyChartNowClassicActivityFragment.class.getSimpleName() + ".KEY_ACTIVITY_HEADER_LABEL";
    /**
     * Assigned in onCreateView; populateFeatureButtons builds no buttons while it is null.
     */
    private SmartGridLayout activityGrid;

    /**
     * Packs all four values into the arguments bundle, which Android restores when the fragment is
     * recreated; a null header label is stored as is and later hides the header.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList<Feature> activities, CharSequence headerLabel) {
        Fragment fragment = new MyChartNowClassicActivityFragment();
        Bundle attributes = new Bundle();
        attributes.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        attributes.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        attributes.putParcelableArrayList(KEY_ACTIVITIES, activities);
        attributes.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        fragment.setArguments(attributes);

        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent; the other argument getters
     * below follow the same pattern.
     */
    private CharSequence getActivityHeaderLabel() {
        if (getArguments() == null || !(getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL))) {
            return null;
        }
        return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_classic_activity_fragment, container, false);

        CharSequence activityHeaderLabel = getActivityHeaderLabel();

        MyChartTextView headerView = view.findViewById(R.id.wp_mychart_now_activities_header);
        // A null or blank label hides the header rather than showing an empty row.
        if(activityHeaderLabel == null || StringUtils.isBlank(activityHeaderLabel)) {
                headerView.setVisibility(View.GONE);
        } else {
            // Uppercasing applies only when a context is present and the right-to-left resource
            // flag is false, so "Activities" becomes "ACTIVITIES" in a left-to-right layout and
            // stays unchanged otherwise. toString() drops any styling spans before the uppercase
            // conversion.
            boolean forceCaps = (getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left));

            activityHeaderLabel = forceCaps ? activityHeaderLabel.toString().toUpperCase() : activityHeaderLabel;
            headerView.setText(activityHeaderLabel);
            headerView.setVisibility(View.VISIBLE);
        }

        activityGrid = view.findViewById(R.id.wp_mychart_now_activity_grid);
        // The item-width dimension is rounded to whole pixels, so 95.5 becomes 96, because
        // setItemWidth takes an int.
        int gridSpacing = Math.round(getResources().getDimension(R.dimen.wp_main_pt_activity_item_width));
        activityGrid.setItemWidth(gridSpacing);
        // Receivers are registered here and unregistered in onDestroyView, so they live as long as
        // the view; with no context at either point, that call does nothing.
        Optional.ofNullable(getContext()).ifPresent(c -> registerReceivers(c));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has assigned activityGrid, which populateFeatureButtons needs.
        populateFeatureButtons(view);
    }

    @Override
    public void onDestroyView() {
        Optional.ofNullable(getContext()).ifPresent(c -> unregisterReceivers(c));
        super.onDestroyView();
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() == null || !(getArguments().containsKey(KEY_ENCOUNTER_CONTEXT))) {
            return null;
        }
        return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
    }

    private PatientContext getPatientContext() {
        if (getArguments() == null || !(getArguments().containsKey(KEY_PATIENT_CONTEXT))) {
            return null;
        }
        return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
    }

    /**
     * Does nothing unless the patient context, the encounter context and a Context are all
     * present. Custom features open a deep link for the patient and show a server-error toast when
     * the patient is missing. Any other type supplies a fragment that is pushed as a new workflow
     * through the parent fragment if it is an IComponentHost, otherwise through the hosting
     * context. The fragment is dropped silently when neither is a host or when no fragment is
     * returned.
     */
    private void launchFeature(Feature feature) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }
        if (feature.getActivityType() == MyChartNowFeatureType.Custom) {
            if (patientContext.getPatient() != null) {
                feature.getActivityType().launchDeepLinkActivity(getContext(), patientContext.getPatient(), feature.getLaunchUri());
            } else {
                showServerError();
            }
        } else {
            Fragment fragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));
            if (fragment != null) {
                if (getParentFragment() instanceof IComponentHost) {
                    ((IComponentHost) getParentFragment()).navigateTo(fragment, NavigationType.NEW_WORKFLOW);
                } else if (getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).navigateTo(fragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    private ArrayList<Feature> getActivities() {
        if (getArguments() == null || !(getArguments().containsKey(KEY_ACTIVITIES))) {
            return null;
        }
        return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
    }

    /**
     * Inflates one button without attaching it to the grid; the caller adds it and sets its click
     * listener.
     */
    private View createFeatureButton(LayoutInflater inflater, Feature feature) {
        View button = inflater.inflate(R.layout.wp_mychart_now_classic_activity_button, activityGrid, false);

        ImageView buttonImage = button.findViewById(R.id.MainMenuButton_Image);
        TextView textBadge = button.findViewById(R.id.MainMenuButton_Badge);
        MyChartTextView textView = button.findViewById(R.id.MainMenuButton_Text);
        Context context = getContext();
        // The label is computed without a patient context, unlike the display name that
        // launchFeature passes to launch fragments.
        String buttonLabel = feature.getDisplayName(context, null);
        if (context != null) {
            // Without a Context no image is set. A blank image URL uses the feature's own
            // drawable. Otherwise the image loads asynchronously and falls back to that drawable
            // on failure, provided the fragment still has a context when the callback arrives.
            if (StringUtils.isBlank(feature.getImageURL())) {
                buttonImage.setImageDrawable(feature.getDrawable(getContext()));
            } else {
                ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable loadedBitmapDrawable, IImageDataSource imageUri) {
                        buttonImage.setImageDrawable(loadedBitmapDrawable);
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource imageUri) {
                        if (getContext() != null) {
                            buttonImage.setImageDrawable(feature.getDrawable(getContext()));
                        }
                    }
                });
            }
        }
        textView.setText(buttonLabel);
        int badge = feature.getBadgeCount(getEncounterContext());
        // Only a positive count shows the badge; zero or a negative count clears the text and
        // hides the badge.
        if (badge > 0) {
            textBadge.setText(String.valueOf(badge));
            textBadge.setVisibility(View.VISIBLE);
        } else {
            textBadge.setText("");
            textBadge.setVisibility(View.GONE);
        }

        // When there is a count, the accessibility description is formatted from a string resource
        // with both the label and the count, such as "Messages" and "3"; otherwise the description
        // is the label alone.
        if(getContext() != null && badge > 0) {
            button.setContentDescription(getContext().getString(R.string.wp_now_activity_button_acc_label_classic, buttonLabel, String.valueOf(badge)));
        } else {
            button.setContentDescription(buttonLabel);
        }
        return button;
    }

    /**
     * Rebuilds the grid from the stored feature list, both on first view creation and through
     * refreshFeatureButtons after broadcasts. Returns without touching visibility when either
     * context is missing.
     */
    private void populateFeatureButtons(@NonNull View mainView) {
        final ArrayList<Feature> activities = getActivities();
        final PatientContext patientContext = getPatientContext();
        final EncounterContext encounterContext = getEncounterContext();
        if (patientContext == null || encounterContext == null) {
            return;
        }

        boolean isAtLeastOnePatientTaskVisible = false;
        if (activities != null && activityGrid != null) {
            // Clearing first keeps repeated refreshes from duplicating buttons.
            activityGrid.removeAllViews();

            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final Feature feature : activities) {
                // A feature gets a button only if its type has security for this encounter and the
                // feature reports itself available; each button's click launches that same
                // feature.
                if (feature.getActivityType().hasSecurityForEncounter(encounterContext) && feature.isAvailable()) {
                    isAtLeastOnePatientTaskVisible = true;
                    View button = createFeatureButton(inflater, feature);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            launchFeature(feature);
                        }
                    });
                    activityGrid.addView(button);
                }
            }
        }

        // The whole fragment view is hidden when no button was added, which also covers a null
        // feature list or a missing grid. For example, three features that all fail the checks
        // leave the section gone instead of a header over an empty grid.
        if(!isAtLeastOnePatientTaskVisible){
            mainView.setVisibility(View.GONE);
        } else {
            mainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a badge invalidation for one activity descriptor. Only the first feature whose type
     * descriptor matches, ignoring case, is considered. If that feature has no badge support or
     * there is no encounter, nothing happens; otherwise one badge-count service call starts and
     * the loop stops.
     */
    private void refreshBadgeCount(final @NonNull String activityDescriptor) {
        final ArrayList<Feature> activities = getActivities();
        if (activities == null) {
            return;
        }
        for (final Feature feature : activities) {
            // Match on the feature's activity descriptor.
            String featureActivityDescriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivityType());
            if (!activityDescriptor.equalsIgnoreCase(featureActivityDescriptor)) {
                continue;
            }
            // Exit early if the feature does not support badge counts.
            if (!feature.hasBadgeCount()) {
                return;
            }
            // Exit early if we don't have an encounter.
            final EncounterContext encounterContext = getEncounterContext();
            if (encounterContext == null) {
                return;
            }
            final IPEEncounter encounter = encounterContext.getEncounter();
            if (encounter == null) {
                return;
            }
            // Fetch the badge count.
            IWebService service = NowWebServiceFactory.getInstance().createBadgeCountService(featureActivityDescriptor, encounterContext, encounter.getIdentifier(), encounter.getSecondaryIdentifier());
            service.setCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object returnedObject) {
                    // The result is cast to BadgeCountResponse. The new count is written onto the
                    // feature, and the list is stored back into the arguments so that
                    // populateFeatureButtons reads the updated count when the buttons are rebuilt.
                    BadgeCountResponse badgeCount = (BadgeCountResponse) returnedObject;
                    // Set the badge count and dispatch the refresh.
                    feature.setBadgeCount(badgeCount.getBadgeCount());
                    if (getArguments() != null) {
                        getArguments().putParcelableArrayList(KEY_ACTIVITIES, activities);
                    }
                    refreshFeatureButtons();
                }
            });
            service.run();
            // Exit the for loop.
            break;
        }
    }

    /**
     * Shows nothing when detached, since a toast needs a Context.
     */
    private void showServerError() {
        if(getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing once the view is destroyed, for example when a broadcast or service callback
     * arrives after onDestroyView.
     */
    private void refreshFeatureButtons() {
        View view = getView();
        if (view == null) {
            return;
        }
        populateFeatureButtons(view);
    }

    private void registerReceivers(Context context) {
        BroadcastManager.registerReceiver(context, badgeInvalidatedReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        BroadcastManager.registerReceiver(context, patientAlertInvalidatedReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    private void unregisterReceivers(Context context) {
        BroadcastManager.unregisterReceiver(context, badgeInvalidatedReceiver);
        BroadcastManager.unregisterReceiver(context, patientAlertInvalidatedReceiver);
    }

    /**
     * Refreshes a badge only when the intent carries both the activity descriptor and an encounter
     * context, and that encounter matches the one this fragment was created for; broadcasts for
     * other encounters are ignored.
     */
    private final BroadcastReceiver badgeInvalidatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")) {
                return;
            }
            if (!intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                return;
            }
            final EncounterContext encounterContext = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
            final String activityDescriptor = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");
            if (encounterContext.isSameEncounter(getEncounterContext())) {
                refreshBadgeCount(activityDescriptor);
            }
        }
    };

    private final BroadcastReceiver patientAlertInvalidatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any patient alert invalidation redraws the feature items.
            refreshFeatureButtons();
        }
    };
}
