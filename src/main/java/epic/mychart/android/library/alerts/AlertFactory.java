package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.AlertSummary;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.GenericAlert;
import epic.mychart.android.library.alerts.models.NewFeatureAlert;
import epic.mychart.android.library.alerts.models.NoAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.community.CommunityOnboardingActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class representing logic for handling alerts
 *
 */

public final class AlertFactory {

    private AlertFactory() {}

    /**
     * Creates an alert representing that there are no alerts.
     * @return The alert.
     */
    public static Alert createNoAlert(){
        // A count of 0 marks this as the empty-list placeholder.
        return new NoAlert(0);
    }

    /**
     * Creates a generic alert from a group type and a message.
     */
    static Alert createGeneric(int groupType, String message) {
        return new GenericAlert(groupType, message);
    }

    /**
     * Used to create a new feature alert.
     * @param context The context
     * @param key The type of alert
     * @return The alert. Null if not created.
     */
    static Alert createNewFeature(Context context, IWPNewFeatureAlert.WPAPINewFeatureKey key) {
        // These stay null when the key is unhandled or its conditions fail, which makes the method
        // return null.
        Intent newFeatureIntent = null;
        String featureTitle = null;
        Integer iconResourceId = null;

        switch (key) {
            case FamilyAccess:
                // This alert is shown only while the feature is enabled and this device has not
                // yet recorded a FamilyAccess new-feature alert.
                if (!isNewFeatureEnabled(key)
                        || ThisDeviceStore.hasNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess))) {
                    return null;
                }

                newFeatureIntent = WebFamilyAccessActivity.createIntent(context);
                if (newFeatureIntent != null) {
                    // This falls back to the app name when the server has no brand name.
                    String title = WebServer.getCurrentOrNew().getMyChartBrandName();
                    if (TextHelper.isEmpty(title)) {
                        title = context.getString(R.string.app_name);
                    }
                    featureTitle = context.getString(R.string.wp_family_access_onboarding_alert_text, title);
                    iconResourceId = R.drawable.wp_icon_familyaccess_colored;
                }
                break;
            case HappyTogether:
                // If external account management is available, it takes priority. That branch
                // skips the once-per-device check applied to the plain community alert below.
                boolean isCommunityEnabled = WPUser.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
                boolean isExternalAccountsEnabled = WPUser.isServiceAvailable(EpicServicesAvailable2018.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS);

                if (isExternalAccountsEnabled) {
                    // The flag passed in is true for non-patient users. Native onboarding is used
                    // only when mobile-optimized web is off for that user kind.
                    if (!LoginTokenManager.isMobileOptimizedWebEnabled(!WPUser.getCurrentUser().isPatient())) {
                        // native onboarding
                        newFeatureIntent = CommunityOnboardingActivity.createLaunchIntent(context,
                                R.string.wp_community_onboarding_title_generic,
                                R.string.wp_community_onboarding_go_to_website);
                    } else {
                        // the community management page
                        newFeatureIntent = WebCommunityManageMyAccountsActivity.createCloseToastIntent(context, true);
                    }
                } else if (isCommunityEnabled && !ThisDeviceStore.hasNewFeatureAlert(String.valueOf(EpicServicesAvailable2017.HAPPY_TOGETHER))) {
                    // happy together alert
                    newFeatureIntent = CommunityOnboardingActivity.createLaunchIntent(context,
                            R.string.wp_community_onboarding_title_generic,
                            R.string.wp_community_onboarding_go_to_website);
                }

                // The title and icon are set only when an intent was built, so a null intent never
                // gets a title.
                if (newFeatureIntent != null) {
                    String brandName = WebServer.getCurrentOrNew().getMyChartBrandName();
                    if (TextHelper.isEmpty(brandName)) {
                        brandName = context.getString(R.string.app_name);
                    }
                    featureTitle = context.getString(R.string.wp_alert_happy_together_onboarding, brandName);
                    iconResourceId = R.drawable.wp_colored_external_data_icon;
                }

                break;
            default:
                break;
        }

        // Unhandled keys and any failed condition above end here with no alert.
        if (newFeatureIntent == null) {
            return null;
        }

        // The count passed here is -1.
        return new NewFeatureAlert(featureTitle, iconResourceId, newFeatureIntent, -1, key);
    }

    /**
     * Created a summary alert.
     * @param context The context
     * @param names The names of the patients to include in the summary
     * @param summaryType The type of summary
     * @return The alert summary.
     */
    public static Alert createSummary(Context context, List<String> names, int summaryType) {
        // The count is the list size. An empty list gives a summary with count 0.
        String description = TextHelper.joinList(context, names);
        return new AlertSummary(description, names.size(), summaryType);
    }

    /**
     * Creates the proper alert objects from the given dummy alerts.
     * @param context The context.
     * @param dummyAlerts The list of DummyAlerts to create proper alert objects from.
     * @return The list of alerts, empty if there is no context.
     */
    static List<Alert> createAlerts(Context context, List<DummyAlert> dummyAlerts) {
        List<Alert> ret = new LinkedList<>();
        // Without a context, no alert is built, and the dummy list is not read.
        if (context == null) {
            return ret;
        }

        // create alerts
        Alert newAlert;
        for (DummyAlert dummyAlert : dummyAlerts) {
            // Special-case types throw here, so a DummyAlert must never carry one. Null results
            // are dropped.
            newAlert = dummyAlert.getAlertType().createAlert(context, dummyAlert);
            if (newAlert != null) {
                ret.add(newAlert);
            }
        }
        return ret;
    }

    /**
     * Remove duplicate upcoming appointment or telemedicine alerts
     * @param alerts the alerts
     */
    static void removeDuplicateAppointments(List<Alert> alerts) {
        // Eliminate duplicates:
        // Check each appointment alert against other alerts for the same appointment.
        Map<String, Alert> confirmedAppts = new HashMap<>();

        // Iterating from the end means removing the current index does not shift the entries still
        // to visit. Only alerts with a count of 1 and a non-empty appointment id take part. Among
        // upcoming-appointment alerts, the one lowest in the list is kept.
        for (int i=alerts.size()-1; i >= 0; i--) {
            Alert currentAlert = alerts.get(i);
            // If alert is an UpcomingAppointment
            if (currentAlert instanceof UpcomingAppointmentAlert) {
                // And there's only one instance
                if (currentAlert.getCount() == 1) {
                    String apptId = ((UpcomingAppointmentAlert)currentAlert).getAppointmentId();
                    if (!TextHelper.isEmpty(apptId)) {
                        if (confirmedAppts.containsKey(apptId)) {
                            // This appt is a duplicate of one further down the list (we're iterating from the bottom-up)
                            alerts.remove(currentAlert);
                        } else {
                            // This is the first instance of this appt (starting from the bottom)
                            confirmedAppts.put(apptId, currentAlert);
                        }
                    }
                }
            }
            // Same as above, check the appts that came from telemed alerts
            else if (currentAlert instanceof TelemedicineAlert) {
                if (currentAlert.getCount() == 1) {
                    String apptId = ((TelemedicineAlert)currentAlert).getAppointmentId();
                    if (TextHelper.isEmpty(apptId)) {
                        continue;
                    }

                    // A telemedicine alert always replaces whatever was kept for the same id,
                    // including an upcoming-appointment alert. Among telemedicine alerts, the one
                    // nearest the top of the list survives. Example: entries at indexes 2 and 5
                    // with the same id; index 5 is kept first, then removed when index 2 is
                    // reached.
                    if (confirmedAppts.containsKey(apptId)) {
                        // duplicate found, remove the alert seen before
                        alerts.remove(confirmedAppts.get(apptId));
                    }
                    // if we end up removing above, the telemed alert here will take its place
                    confirmedAppts.put(apptId, currentAlert);
                }
            }
        }
    }

    /**
     * Determines if a new feature is enabled given the type.
     * @param key New feature type to check
     * @return Is the feature enabled?
     */
    static boolean isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey key) {
        // Only FamilyAccess is checked. Every other key reports false.
        boolean featureEnabled = false;
        switch (key) {
            case FamilyAccess:
                featureEnabled = BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled();
                break;
        }

        return featureEnabled;
    }

    /**
     * Removes alerts that need to be handled elsewhere from the alert list and
     * returns the indexes of their patients.
     * @param alerts The list of alerts to search and update
     * @return The set of patient indexes whose alerts were removed, if any
     */
    public static Set<Integer> removeAndCollectTypes(List<Alert> alerts) {
        // A set is used, so several removed alerts of one patient are reported once.
        Set<Integer> collectedTypes = new HashSet<>();

        // iterate in reverse, removing alerts as we go so we don't affect the indexing
        for (int i = alerts.size()-1; i >= 0; i--) {
            Alert alert = alerts.get(i);
            if (alert.isHandledElsewhere()) {
                collectedTypes.add(alert.getPatientIndex());
                // Removal is by index, which stays valid because the loop runs backward.
                alerts.remove(i);
            }
        }

        return collectedTypes;
    }
}
