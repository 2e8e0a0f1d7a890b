/*
 * Fetches a patient's alerts from the web service and turns the reply into the list of Alert
 * objects the app shows. fetchAlerts starts an asynchronous "alerts" list request for the
 * patient's index among the user's patients. On success the parsed AlertCollection goes through
 * loadAlerts to buildAlertList, which creates the alerts through AlertFactory and then runs a
 * fixed series of removals and insertions chosen by the user's enabled features. Errors reach the
 * caller's AlertLoadCallback unless the result says to ignore them.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.EncryptionUtil;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.RecentEncounterAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class AlertLoader {

    private AlertLoader() {}

    /**
     * A null collection still produces a list, because AlertFactory gets an empty input, so the
     * expiring-soon and new-feature steps still run. Dismissed and viewed-encounter alerts are
     * removed before anything is put at position 0, so the inserted alerts are never checked by
     * those two filters. New-feature alerts are inserted last and so sit ahead of any
     * expiring-soon alert.
     */
    private static List<Alert> buildAlertList(Context context, AlertCollection alertCollection, IWPPatient patient){
        List<Alert> alerts;
        if (alertCollection == null)
            alerts = AlertFactory.createAlerts(context, new ArrayList<DummyAlert>());
        else{
            // Every loaded alert is stamped with this index so it can be mapped back to its
            // patient.
            int index = WPPatient.indexInUserPatients(patient);
            alerts = AlertFactory.createAlerts(context, getAlertsForPatient(alertCollection, index));
        }
        // Locally dismissed alerts are removed only when the user lacks the ALERTS service
        // feature.
        if (!isAlertsServiceAvailable()) {
            removeDismissed(alerts);
        }
        // The filter may return a new list, so the result is reassigned before the later steps add
        // to it.
        if (!WPUser.hasFeature(EpicServicesAvailable2018.RECENT_ENCOUNTER_ALERT))
            alerts = filterViewedEncounters(alerts, patient);
        addExpiringSoonAlert(context, WPPatient.indexInUserPatients(patient), alerts);
        if (!LoginTokenManager.isMobileOptimizedWebAvailable()){
            removeCommunityConnectionAlerts(alerts);
        }

        // New-feature alerts are added only to the list of the patient at index 0, so they show in
        // one patient's list rather than in each of them.
        if (WPPatient.indexInUserPatients(patient) == 0){
            addNewFeatureAlerts(alerts, context);
        }
        return alerts;
    }

    /**
     * Removes recent encounter alerts whose visit DATs are stored as "viewed" in SystemPreferences,
     * and keeps only the stored DATs that still match a loaded alert.
     */
    private static List<Alert> filterViewedEncounters(List<Alert> alerts, IWPPatient patient) {
        //Build key format to retrieve viewed AVS alert VisitDATs
        String patientAccountId = WPUser.getCurrentUserOrNew().accountId;
        // The key combines the org id, the signed-in user's account id and this patient's account
        // id, so each user and patient pair keeps its own viewed set.
        String proxyAccountId = patient.getAccountId();
        String avsKey = EncryptionUtil.encode(WebServer.instance.getOrgId() + "-" + patientAccountId + "-" + proxyAccountId + "-AVS_Alert_Viewed", EncryptionUtil.DEFAULT_MODE);

        Set<String> viewedDATs = SystemPreferences.getStringSet(avsKey);
        if (viewedDATs.isEmpty()) {
            // There aren't any viewed DATs, so we don't need to remove anything.
            return alerts;
        }

        // Example: the stored set is {A, B} and the loaded alerts carry DATs A and C. Alert A is
        // dropped, C is kept, and the stored set is rewritten as {A}.
        Set<String> filteredDATs = new HashSet<>();
        List<Alert> filteredAlerts = new LinkedList<>();
        for (Alert alert : alerts) {
            if (alert.getType() == AlertType.RECENT_ENCOUNTER) {
                // Relies on every alert of type RECENT_ENCOUNTER being a RecentEncounterAlert
                // instance, or this cast throws.
                RecentEncounterAlert avsAlert = (RecentEncounterAlert) alert;
                String visitDAT = avsAlert.getVisitDAT();
                // Filter out any alert that has already been viewed
                if (!viewedDATs.contains(visitDAT)) {
                    filteredAlerts.add(alert);
                } else {
                    filteredDATs.add(visitDAT);
                }
            } else {
                filteredAlerts.add(alert);
            }
        }

        SystemPreferences.putStringSet(avsKey, filteredDATs);
        return filteredAlerts;
    }

    /**
     * Sets the index on the DummyAlert objects in place and returns the same list it read from the
     * collection.
     */
    private static List<DummyAlert> getAlertsForPatient(AlertCollection alerts, int key){
        List<DummyAlert> out = alerts.getAlerts();
        setPatientIndex(key, out);
        return out;
    }

    private static void setPatientIndex(int key, Iterable<DummyAlert> alerts){
        for (DummyAlert a : alerts)
            a.setPatientIndex(key);
    }

    /**
     * Despite the variable name, this is the patient at the given index. The generic alert is put
     * at position 0 only when that patient exists and its proxy status string equals
     * EXPIRING_SOON; a null patient or a null status adds nothing.
     */
    private static void addExpiringSoonAlert(Context context, int index, List<Alert> list){
        WPPatient firstPatient = WPUser.getCurrentUserOrNew().getPatientAt(index);
        if (firstPatient != null
                && firstPatient.getProxyRelationshipStatusString() != null
                && firstPatient.getProxyRelationshipStatusString().equals(AccessStatus.EXPIRING_SOON))
            list.add(0, AlertFactory.createGeneric(index, firstPatient.getAccessExpirationString()));
    }

    public static void fetchAlerts(final Context context, final IWPPatient patient, final AlertLoadCallback callback){
        ResponseCallback task = new ResponseCallback<AlertCollection>() {
            @Override
            public void onResponse(AlertCollection result) {
                List<Alert> alerts = AlertLoader.loadAlerts(context, result, patient);
                callback.onAlertsLoaded(alerts);
            }

            @Override
            public void onError(WebServiceResult error) {
                // Results flagged to ignore errors are dropped silently, and a null callback is
                // tolerated on this path.
                if (!(callback == null || error.isIgnoreErrors()))
                    callback.onAlertsLoadFailed(patient, error);
            }
        };
        CustomAsyncTask alertsTask = new CustomAsyncTask(task);

        // The 2016 service namespace is set only when the ALERTS feature is on; otherwise the task
        // keeps its default namespace.
        if (isAlertsServiceAvailable())
            alertsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        alertsTask.setTicketRequired(true);
        // Requests the "alerts" list, with DummyAlert as the element class and "Alert" passed with
        // it, for this patient's index. A ticket is required, as set just above.
        alertsTask.getListAsync("alerts", null, DummyAlert.class, "Alert", WPPatient.indexInUserPatients(patient), true);
    }

    /**
     * Package-level entry point that gives the same result as buildAlertList.
     */
    static List<Alert> loadAlerts(Context context, AlertCollection wrapper, IWPPatient patient){
        return AlertLoader.buildAlertList(context, wrapper, patient);
    }

    private static void removeDismissed(List<Alert> alerts){
        // Walks backwards so a removal doesn't shift the entries not yet visited.
        for (int i = alerts.size() - 1; i >= 0; i--){
            if (alerts.get(i).isDismissed())
                alerts.remove(i);
        }
    }

    /**
     * Each enabled feature is inserted at position 0, and FamilyAccess is handled second, so when
     * both are enabled FamilyAccess ends up first. A null from the factory is skipped.
     */
    private static void addNewFeatureAlerts(List<Alert> alerts, Context context) {
        if (AlertFactory.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether)) {
            Alert alert = AlertFactory.createNewFeature(context, IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether);
            if (alert != null) {
                alerts.add(0, alert);
            }
        }
        if (AlertFactory.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess)) {
            Alert alert = AlertFactory.createNewFeature(context, IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess);
            if (alert != null) {
                alerts.add(0, alert);
            }
        }
    }

    public static boolean isAlertsServiceAvailable(){
        return WPUser.hasFeature(EpicServicesAvailable2016.ALERTS);
    }

    public static boolean hasAlertsSecurityPoint(IWPPatient patient){
        // The patient must also implement IPEPerson, or this cast throws ClassCastException.
        return MyChartPerson.hasSecurityPoint("ALERTS", (IPEPerson) patient);
    }

    /**
     * Called only when mobile-optimized web isn't available. It walks backwards for the same
     * reason as removeDismissed.
     */
    private static void removeCommunityConnectionAlerts(List<Alert> alerts) {
        for (int i = alerts.size() - 1; i >= 0; i--){
            if (alerts.get(i).getType() == AlertType.NEW_COMMUNITY_CONNECTION)
                alerts.remove(i);
        }
    }

    /**
     * onAlertsLoaded receives the fully built list. onAlertsLoadFailed receives the patient and
     * the failing result.
     */
    public interface AlertLoadCallback {
        void onAlertsLoaded(List<Alert> alerts);
        void onAlertsLoadFailed(IWPPatient patient, WebServiceResult result);
    }
}
