/*
 * Builds the springboard grid of patient activities and keeps badges of unread alert counts up to
 * date. newInstance stores optional activity descriptors to filter by, onCreate resolves the
 * current patient and those descriptors, and onCreateView collects features through
 * SpringboardFeatureBuilder, fills the grid with views from SpringboardMenuAdapter and applies the
 * cached alert counts. While resumed, the fragment is registered with AlertManager, and each alert
 * update recomputes the counts and refreshes the badges. The host activity must implement
 * ActivitiesHost, which supplies the activity descriptors passed to the builder.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PatientActivitiesFragment extends BaseFragment implements AlertManager.AlertListener {
    private WPPatient patient;
    private ActivitiesHost host;
    private SpringboardMenuAdapter adapter;
    private List<String> filterDescriptors;
    /**
     * Unread alert count per alert type string; read by the feature builder when the view is built
     * and by adapter.refreshBadge on every update.
     */
    private Map<String, Integer> activityCounts = new HashMap<>();
    /**
     * Null until onCreateView runs, so an earlier updateCounts only recomputes the map.
     */
    private SmartGridLayout grid = null;

    public PatientActivitiesFragment() {
    }

    public static PatientActivitiesFragment newInstance(WPPatient patient, List<String> filterDescriptors) {
        PatientActivitiesFragment fragment = new PatientActivitiesFragment();

        Bundle args = new Bundle();
        // With no filter the argument is left out, onCreate keeps filterDescriptors null, and
        // getFilterTypes then returns null.
        if (filterDescriptors != null) {
            args.putStringArray("." + "springboard.WPPatientActivityFragment#ARG_FILTERED_ACTIVITY_DESCRIPTORS",
                    filterDescriptors.toArray(new String[filterDescriptors.size()]));
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Rebuilds the counts from scratch and sums them by type: two unread alerts of one type with
     * counts 2 and 3 give 5, while read alerts add nothing. Only grid children whose feature is a
     * SpringboardFeatureItem get their badge refreshed, and only once an adapter exists.
     */
    public void updateCounts(List<Alert> alerts) {
        // clear from previous counts
        activityCounts.clear();

        for (Alert a : alerts) {
            // only show unread alert counts
            if (a.isRead()) {
                continue;
            }

            if (activityCounts.containsKey(a.getType().getTypeString())) {
                // increase count
                int count = activityCounts.get(a.getType().getTypeString());
                activityCounts.put(a.getType().getTypeString(), count + a.getCount());
            } else {
                // add count
                activityCounts.put(a.getType().getTypeString(), a.getCount());
            }
        }

        if (grid != null && grid.getChildCount() > 0) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View view = grid.getChildAt(i);
                if (SpringboardMenuAdapter.getFeature(view) instanceof SpringboardFeatureItem) {
                    if (adapter != null) {
                        adapter.refreshBadge(view, activityCounts);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivitiesHost; any other context fails fast with a
        // ClassCastException.
        if (context instanceof ActivitiesHost) {
            host = (ActivitiesHost) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ActivitiesHost.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patient = WPUser.getCurrentPatient();

        // With no current patient, the fragment asks to be finished.
        if (patient == null) {
            finishFragment();
        }

        final Bundle bun = getArguments();
        if (bun != null) {
            final String[] filteredActivityArray = bun.getStringArray("." + "springboard.WPPatientActivityFragment#ARG_FILTERED_ACTIVITY_DESCRIPTORS");
            if (filteredActivityArray != null) {
                filterDescriptors = Arrays.asList(filteredActivityArray);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (!ActivityUtils.hasValidSession()) {
            return null;
        }
        View root = inflater.inflate(R.layout.wp_spr_patient_activities_item_fragment, container, false);
        grid = (SmartGridLayout) root.findViewById(R.id.wp_fragment_pt_activities_item_grid);

        TextView title = (TextView) root.findViewById(R.id.wp_fragment_pt_activities_item_title);
        ViewHelper.applyBrandedStyle(title);
        // The layout's title is replaced only when the patient has a non-empty now context id, the
        // MyChartNow component API is available, and it returns non-empty display text.
        CharSequence kingdomTitle = null;
        MyChartPatient user = WPUser.getCurrentPatient();
        if (user != null) {
            String kingdomContext = user.getNowContextId();
            if (!TextHelper.isEmpty(kingdomContext)) {
                IMyChartNowComponentAPI mychartNowAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (mychartNowAPI != null) {
                    kingdomTitle = mychartNowAPI.getDisplayText(getContext(), kingdomContext);
                }
            }
        }

        if (!TextHelper.isEmpty(kingdomTitle)) {
            title.setText(kingdomTitle);
        }

        // The item width dimension is rounded to whole pixels before being given to the grid.
        int gridWidth = Math.round(getContext().getResources().getDimension(R.dimen.wp_main_pt_activity_item_width));
        grid.setItemWidth(gridWidth);

        List<PatientSpringboardItem> features = new ArrayList<>();
        // Null when no descriptors were given; otherwise only the types the descriptors resolve
        // to.
        List<BaseFeatureType> filterTypes = getFilterTypes();
        SpringboardFeatureBuilder builder = new SpringboardFeatureBuilder();
        builder.setPatient(patient);
        // The three builder passes fill the same features list and read the same activityCounts
        // map.
        builder.addCustomFeatures(getContext(), features, activityCounts, host.getActivityDescriptors(), filterTypes);
        builder.addStandardFeatures(getContext(), features, activityCounts, filterTypes);
        builder.addNothing(getContext(), features, activityCounts);

        // With no features the grid is hidden and the empty label shown; adapter stays null, so
        // updateCounts never refreshes badges.
        if (features.size() > 0) {
            adapter = new SpringboardMenuAdapter(getActivity(), features);
            for (int i = 0; i < features.size(); i++) {
                // Each item view is created fresh, with no view to recycle, and added straight to
                // the grid.
                View entry = adapter.getView(i, null, grid);
                grid.addView(entry);
            }
        } else {
            grid.setVisibility(View.GONE);
            root.findViewById(R.id.wp_fragment_pt_activities_item_empty).setVisibility(View.VISIBLE);
        }

        // Applies counts from AlertManager's alerts for this patient right away, before any
        // listener update arrives.
        updateCounts(AlertManager.getInstance().getAlerts(patient));

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so alert updates reach this fragment only
        // while it is resumed.
        AlertManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers before requesting, so the result of this request arrives through
        // onAlertsUpdated.
        AlertManager.getInstance().registerListener(this, patient);
        AlertManager.getInstance().requestAlerts(getContext(), this);

        // Only a PostLoginMyChartActivity host is asked to check the appointment location.
        if (getActivity() instanceof PostLoginMyChartActivity) {
            ((PostLoginMyChartActivity) getActivity()).checkAppointmentLocation();
        }
    }

    @Override
    public void onAlertsUpdated(WPPatient patient, List<Alert> alerts) {
        updateCounts(alerts);
    }

    @Override
    public void onAlertsFailed(WPPatient patient) {
    }

    /**
     * The feature types named by the filtered activity descriptors; descriptors naming no type
     * are left out.
     */
    private List<BaseFeatureType> getFilterTypes() {
        if (filterDescriptors == null) {
            return null;
        }
        Map<String, BaseFeatureType> types = BaseFeatureType.getAllCustomFeatureMap();
        List<BaseFeatureType> filterTypes = new ArrayList<>();
        for (String descriptor : filterDescriptors) {
            // Descriptors are lower-cased with Locale.US before lookup, so matching does not
            // depend on the device locale.
            BaseFeatureType type = types.get(descriptor.toLowerCase(Locale.US));
            if (type != null) {
                filterTypes.add(type);
            }
        }
        return filterTypes;
    }

    public interface ActivitiesHost {
        List<PatientSpringboardItem> getActivityDescriptors();
    }
}
