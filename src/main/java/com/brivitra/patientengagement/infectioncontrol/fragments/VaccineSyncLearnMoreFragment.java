/*
 * Shows a learn-more panel about syncing vaccine records: the sources that were queried, warnings
 * and a follow-up message. newInstance packs the patient context, a CovidStatus and two flags into
 * arguments. onCreateView inflates the layout, finds the views, attaches any close listener set
 * earlier and calls refreshViews. refreshViews reads the arguments into flags and a list, binds
 * texts and warnings, adds one OrganizationSyncRowView per organization and colors the background
 * from the first theme resolveTheme finds. This state is rebuilt from the arguments each time the
 * view is created.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;
import com.brivitra.patientengagement.infectioncontrol.views.OrganizationSyncRowView;

import java.util.List;

public class VaccineSyncLearnMoreFragment extends Fragment {
    /**
     * These three flags stay false unless the status carries query-and-sync info.
     * hasUnreconciledVaccines turns true when any organization reports unreconciled vaccines.
     */
    private boolean hasStateRegistry = false;
    private boolean hasUnreconciledVaccines = false;
    private boolean hasUnsupportedOrgs = false;
    private boolean isUpdateSuccessful;
    private boolean canEnterDetails;
    private String myChartBrandName;
    private PatientContext patientContext;
    /**
     * Raw list whose elements are cast to QueryAndSyncOrganizationInfo wherever they are read.
     */
    private List organizationInfos;
    /**
     * Holds a close listener given before the view exists, so onCreateView can attach it once
     * closeImage is found.
     */
    private View.OnClickListener closeListener;

    private View rootView;
    private LinearLayout mainView;
    private MyChartTextView titleText;
    private MyChartTextView updateSourcesText;
    private MyChartTextView unreconciledWarningText;
    private MyChartTextView unsupportedWarningText;
    private MyChartTextView moreInfoText;
    private LinearLayout updateSourceRows;
    private LinearLayout queryRegistryRow;
    private ImageView queryRegistryIcon;
    private MyChartTextView queryRegistryTitle;
    private ImageView closeImage;

    /**
     * Paints the root and main views with the same branded background. Nothing changes when no
     * theme is found or the fragment has no context.
     */
    private void applyBackgroundTheme() {
        IPETheme theme = resolveTheme();
        Context context = getContext();
        if (theme == null || context == null) {
            return;
        }

        int backgroundColor = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);

        rootView.setBackgroundColor(backgroundColor);
        mainView.setBackgroundColor(backgroundColor);
    }

    /**
     * Reads the values newInstance stored, so the keys here must match those there character for
     * character.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            patientContext = args.getParcelable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_PATIENT_CONTEXT");
            CovidStatus covidStatus = (CovidStatus) args.getSerializable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_COVID_STATUS");
            // Without query-and-sync info, the organization list stays null and the registry and
            // unsupported flags stay false, which hides the registry row and both warnings.
            QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
            if (queryAndSyncInfo != null) {
                organizationInfos = queryAndSyncInfo.getOrganizationInfos();
                hasStateRegistry = queryAndSyncInfo.hasStateRegistry();
                hasUnsupportedOrgs = queryAndSyncInfo.hasUnsupportedOrganizations();
            }

            if (organizationInfos != null && !organizationInfos.isEmpty()) {
                // Flag whether any update source has unreconciled vaccines.
                for (Object o : organizationInfos) {
                    QueryAndSyncOrganizationInfo orgInfo = (QueryAndSyncOrganizationInfo) o;
                    if (orgInfo.hasUnreconciledVaccines()) {
                        hasUnreconciledVaccines = true;
                        break;
                    }
                }
            }

            // May be null or blank, in which case bindText falls back to the organization's brand
            // name.
            myChartBrandName = covidStatus.getMyChartBrandName();
            isUpdateSuccessful = args.getBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.UPDATE_SUCCESSFUL");
            canEnterDetails = args.getBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.CAN_ENTER_DETAILS");
        }
    }

    private void populateUpdateSources() {
        // Set before the null checks below, so the row follows hasStateRegistry even when there is
        // no organization list or no context.
        queryRegistryRow.setVisibility(hasStateRegistry ? View.VISIBLE : View.GONE);

        Context context = getContext();
        if (organizationInfos == null || context == null) {
            return;
        }
        resolveTheme();

        // Rows are appended, not replaced. This works because refreshViews runs once per freshly
        // inflated layout, so rows from an earlier view are never kept.
        for (Object infoObj : organizationInfos) {
            QueryAndSyncOrganizationInfo orgInfo = (QueryAndSyncOrganizationInfo) infoObj;
            OrganizationSyncRowView orgSyncRowView = new OrganizationSyncRowView(context);

            orgSyncRowView.bind(orgInfo);
            updateSourceRows.addView(orgSyncRowView);
            orgSyncRowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: loadArguments fills the flags, the list and the patient context that the
     * following three steps read.
     */
    private void refreshViews() {
        loadArguments();
        bindText();
        populateUpdateSources();
        applyBackgroundTheme();
    }

    private void bindText() {
        Context context = getContext();
        IApplicationComponentAPI applicationApi = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Returns before setting anything when the context, the application API, the patient
        // context or its organization is missing. Every text, and the visibility of both warnings,
        // then stays as the layout defines it.
        if (context == null || applicationApi == null || patientContext == null || patientContext.getOrganization() == null) {
            return;
        }

        // Prefers the brand name carried by the status; a null or blank value falls back to the
        // organization's brand name.
        String brandName = StringUtils.isBlank(myChartBrandName) ?
                patientContext.getOrganization().getMyChartBrandName() : myChartBrandName;
        // The device label fills the placeholder in both the title and the update-sources text.
        String deviceName = applicationApi.getDeviceLabel(context);

        titleText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_learn_more_title, deviceName));
        updateSourcesText.setText(context.getString(R.string.wp_infection_control_update_sources_text, deviceName));

        if (hasStateRegistry) {
            // An organization's custom registry name wins; when it is blank, the generic string is
            // formatted with brandName instead.
            String customRegistryText = patientContext.getOrganization().getCustomString(context,
                    IPEOrganization.OrganizationCustomString.COVID_STATE_REGISTRY_NAME);

            if (StringUtils.isBlank(customRegistryText)) {
                customRegistryText = context.getString(R.string.wp_infection_control_update_sources_query_registry, brandName);
            }
            queryRegistryTitle.setText(customRegistryText);
            queryRegistryIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
        } else {
            // Clears the title; in this case populateUpdateSources hides the row itself.
            queryRegistryTitle.setText("");
        }

        // Each warning is both cleared and hidden when its flag is false, so it takes up no space.
        if (hasUnreconciledVaccines) {
            unreconciledWarningText.setText(R.string.wp_infection_control_learn_more_warning_unreconciled_vaccines);
            unreconciledWarningText.setVisibility(View.VISIBLE);
        } else {
            unreconciledWarningText.setText("");
            unreconciledWarningText.setVisibility(View.GONE);
        }

        if (hasUnsupportedOrgs) {
            unsupportedWarningText.setText(R.string.wp_infection_control_learn_more_warning_unsupported_orgs);
            unsupportedWarningText.setVisibility(View.VISIBLE);
        } else {
            unsupportedWarningText.setText("");
            unsupportedWarningText.setVisibility(View.GONE);
        }

        // There are three outcomes. A successful update shows the updated-information text with
        // the brand name; otherwise canEnterDetails chooses between offering to enter details and
        // pointing to the provider.
        if (isUpdateSuccessful) {
            moreInfoText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_updated_information_text, brandName));
        } else {
            moreInfoText.setText(context.getString(canEnterDetails ? R.string.wp_infection_control_vaccine_sync_try_again_or_enter_details
                    : R.string.wp_infection_control_vaccine_sync_try_again_or_contact_provider));
        }

        closeImage.setContentDescription(context.getString(R.string.wp_core_mychartweb_close));
    }

    /**
     * Tries the patient organization's theme, then ContextProvider's current theme, then the
     * application API's theme. It returns null only when none of these is available.
     */
    private IPETheme resolveTheme() {
        if (patientContext != null && patientContext.getOrganization() != null
                && patientContext.getOrganization().getTheme() != null) {
            return patientContext.getOrganization().getTheme();
        } else if (ContextProvider.getCurrentTheme() != null) {
            return ContextProvider.getCurrentTheme();
        } else {
            IApplicationComponentAPI applicationApi = ComponentAPIProvider.getDefaultProvider()
                    .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            return applicationApi != null ? applicationApi.getCurrentTheme() : null;
        }
    }

    /**
     * The CovidStatus is stored as a Serializable and the patient context as a Parcelable, and
     * loadArguments reads both back with the same keys.
     */
    public static VaccineSyncLearnMoreFragment newInstance(PatientContext patientContext, CovidStatus covidStatus,
                                                           boolean isUpdateSuccessful, boolean canEnterDetails) {
        VaccineSyncLearnMoreFragment fragment = new VaccineSyncLearnMoreFragment();
        Bundle args = new Bundle();

        args.putParcelable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_PATIENT_CONTEXT", patientContext);
        args.putSerializable(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_COVID_STATUS", covidStatus);
        args.putBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.UPDATE_SUCCESSFUL", isUpdateSuccessful);
        args.putBoolean(".infectioncontrol.CovidVaccineSyncLearnMoreFragment.CAN_ENTER_DETAILS", canEnterDetails);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vaccine_sync_learn_more_fragment, container, false);

        mainView = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_main_view);
        titleText = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_title);
        moreInfoText = rootView.findViewById(R.id.covid_vaccine_sync_more_info_text);
        updateSourcesText = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_text);
        unreconciledWarningText = rootView.findViewById(R.id.covid_vaccine_sync_unreconciled_warning_text);
        updateSourceRows = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_rows);
        queryRegistryRow = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row);
        queryRegistryIcon = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_icon);
        queryRegistryTitle = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_title);
        unsupportedWarningText = rootView.findViewById(R.id.covid_vaccine_sync_unsupported_warning_text);
        closeImage = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_close);
        // Attaches a listener that setCloseButtonListener stored before this view existed.
        if (closeListener != null) {
            closeImage.setOnClickListener(closeListener);
        }

        refreshViews();
        return rootView;
    }

    /**
     * Before the view is created, the listener is kept and attached in onCreateView; afterwards it
     * goes straight to the close image.
     */
    public void setCloseButtonListener(View.OnClickListener listener) {
        if (closeImage != null) {
            closeImage.setOnClickListener(listener);
        } else {
            closeListener = listener;
        }
    }
}
