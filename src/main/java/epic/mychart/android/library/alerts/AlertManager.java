/*
 * Keeps a process-wide cache of each patient's alerts, loads them one patient after another, and
 * tells registered listeners when a patient's alerts change. Patients waiting for a load sit in a
 * FIFO queue. enqueuePatient starts a load only if the queue was empty, and each finished or
 * skipped load removes its patient and starts the next, in storeAlerts or in the skip branch of
 * loadNextPendingPatient. Listeners are held by weak reference and keyed by patient index. Every
 * notification about a patient also sends a local broadcast carrying that index. Per-patient state
 * lives in PatientAlerts, which keeps server-loaded alerts apart from alerts added in the app.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AlertManager {
    /**
     * Created eagerly; getInstance returns this single instance.
     */
    private static final AlertManager instance = new AlertManager();
    /**
     * Maps a patient index to a List of WeakReference<AlertListener>, so a listener can be garbage
     * collected without unregistering. Cleared references are pruned after every notification.
     */
    private final SparseArray listenersByPatient = new SparseArray();//<int, List>
    /**
     * Ordered by the comparator built in the constructor, so iteration, as in getAllAlerts,
     * follows patient index order.
     */
    private final SortedMap alertsByPatient;//<WPPatient, PatientAlerts>
    /**
     * Head is the patient whose load is running or about to run.
     */
    private final List pendingPatients;//<WPPatient>

    /**
     * A null context makes this a no-op. Every cached patient is invalidated without its own
     * home-page refresh, and then the home page is prepared once at the end.
     */
    public synchronized void refreshAll(Context ctx){
        if (ctx == null)
            return;
        for (Object p : alertsByPatient.keySet())
            invalidatePatientAlerts(ctx, (WPPatient)p, false);
        IHomePageComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (api != null)
            api.prepareHomePage(ctx);

    }

    /**
     * Collects each patient index under which this listener is registered, compared by equals. The
     * break adds each index at most once. The indices are then resolved to the current user's
     * patients.
     */
    private synchronized List getPatientsForListener(AlertManager.AlertListener listener){
        java.util.List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < listenersByPatient.size(); i++){
            int patId = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(patId) != null){
                for (Object listenerRef : (List)listenersByPatient.get(patId)) {
                    AlertManager.AlertListener otherListener = (AlertManager.AlertListener) ((WeakReference) listenerRef).get();
                    if (otherListener != null && otherListener.equals(listener)) {
                        keys.add(patId);
                        break;
                    }
                }
            }
        }
        List<WPPatient> patients;
        if (keys.isEmpty()) {
            patients = Collections.emptyList();
        } else{
            patients = new ArrayList<>();
            for (int index : keys){
                patients.add(WPUser.getCurrentUserOrNew().getPatientAt(index));
            }
        }
        return patients;
    }

    /**
     * Only cleared references are removed; a list left empty stays in the array.
     */
    private synchronized void removeClearedListeners(){
        for (int i = 0; i < listenersByPatient.size(); i++){
            int patId = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(patId) != null){
                for (int j = ((List)listenersByPatient.get(patId)).size() - 1; j >= 0; j--){
                    if (((WeakReference)((List)listenersByPatient.get(patId)).get(j)).get() == null)
                        ((List)listenersByPatient.get(patId)).remove(j);
                }
            }
        }

    }

    /**
     * Only patients that already have a cache entry are marked unloaded, queued and broadcast. A
     * patient never cached is not queued here, though the home page may still be refreshed. The
     * old alerts stay readable through getAlerts until the reload stores new ones.
     */
    private synchronized void invalidatePatientAlerts(Context context, WPPatient patient, boolean refreshHomePage) {
        if (patient == null)
            return;
        if (alertsByPatient.containsKey(patient)) {
            PatientAlerts.invalidate((PatientAlerts) alertsByPatient.get(patient));
            enqueuePatient(context, patient);
            broadcastAlertInvalidated(context, patient);
        }
        if (refreshHomePage) {
            IHomePageComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (api != null)
                api.prepareHomePage(context);
        }
    }

    private AlertManager() {
        // Keys compare by index in the user's patient list, so two WPPatient objects with the same
        // index, say 2, share one entry.
        this.alertsByPatient = new TreeMap(new Comparator<WPPatient>(){
            @Override
            public int compare(WPPatient lhs, WPPatient rhs) {
                int lhsIndex = WPPatient.indexInUserPatients(lhs);
                int rhsIndex = WPPatient.indexInUserPatients(rhs);
                return lhsIndex == rhsIndex ? 0 : (lhsIndex > rhsIndex ? 1 : -1);
            }
        });
        this.pendingPatients = new LinkedList();
    }

    /**
     * A null list means the load failed. The cache is left untouched, the patient is still
     * dequeued, and listeners get the failure callback.
     */
    private synchronized void storeAlerts(Context context, List<Alert> alerts, WPPatient patient){
        if (alerts != null) {
            // snapshot keeps the list as delivered, while alerts is trimmed in place by the two
            // AlertFactory calls below.
            List snapshot = new ArrayList(alerts); //Make copy BEFORE removing anything
            AlertFactory.removeDuplicateAppointments(alerts);
            if (!AlertLoader.isAlertsServiceAvailable())
                AlertFactory.removeAndCollectTypes(alerts);
            if (alertsByPatient.containsKey(patient))
                PatientAlerts.applyLoadedAlerts((PatientAlerts) alertsByPatient.get(patient), alerts, snapshot);
            else
                alertsByPatient.put(patient, new PatientAlerts(alerts, snapshot));
        }
        // Removing the finished patient and then loading the new head keeps the queue moving.
        pendingPatients.remove(patient);
        notifyListeners(context, patient, alerts != null);
        if (pendingPatients.size() > 0)
            loadNextPendingPatient(context);
    }

    /**
     * The head is left in the queue while its fetch runs; storeAlerts removes it when the callback
     * fires. A failed fetch is passed on as null alerts, which storeAlerts treats as a failure.
     */
    private synchronized void loadNextPendingPatient(final Context context){
        final WPPatient pendingPatient = (WPPatient)pendingPatients.get(0);
        if (!hasLoadedAlerts(pendingPatient) && AlertLoader.hasAlertsSecurityPoint(pendingPatient))
            AlertLoader.fetchAlerts(context, pendingPatient, new AlertLoader.AlertLoadCallback() {
                @Override
                public void onAlertsLoaded(List<Alert> alerts) {
                    onPatientAlertsLoaded(AlertManager.this, context, alerts, pendingPatient);
                }

                @Override
                public void onAlertsLoadFailed(IWPPatient patient, WebServiceResult result) {
                    onPatientAlertsLoaded(AlertManager.this, context, null, pendingPatient);
                }
            });
        else{
            // Skip path, taken when the patient is already loaded or lacks the ALERTS security
            // point. The patient is dequeued, listeners get onAlertsFailed, and the next queued
            // patient is tried.
            pendingPatients.remove(0);
            notifyListeners(context, pendingPatient, false);
            if (pendingPatients.size() > 0)
                loadNextPendingPatient(context);
        }
    }

    private synchronized void broadcastAlertInvalidated(Context context, WPPatient patient){
        Intent intent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        // getPatientFromIntent reads this same extra to resolve the patient.
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", patient.getPatientIndex());
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * On success each live listener gets a fresh copy from getAlerts; otherwise it gets
     * onAlertsFailed. The broadcast goes out for any non-null patient whatever the outcome.
     * Cleared listeners are pruned even when the patient is null.
     */
    private synchronized void notifyListeners(Context context, WPPatient patient, boolean success){
        if (patient != null) {
            int patKey = patient.getPatientIndex();
            if (listenersByPatient.get(patKey) != null) {
                for (int i = 0; i < ((List) listenersByPatient.get(patKey)).size(); i++) {
                    AlertListener l = (AlertListener) ((WeakReference) ((List) listenersByPatient.get(patKey)).get(i)).get();
                    if (l != null) {
                        if (success) l.onAlertsUpdated(patient, getAlerts(patient));
                        else l.onAlertsFailed(patient);
                    }
                }
            }
            broadcastAlertInvalidated(context, patient);
        }
        removeClearedListeners();
    }

    private synchronized boolean hasLoadedAlerts(WPPatient patient) {
        return alertsByPatient.containsKey(patient) && ((PatientAlerts) alertsByPatient.get(patient)).isLoaded();
    }

    public static AlertManager getInstance() {
        return instance;
    }

    /**
     * needsLoad is computed before adding. Example: with an empty queue, enqueuing A starts A's
     * load. Enqueuing B while A loads only appends B, and storeAlerts for A then starts B. A
     * patient already queued is not added twice.
     */
    private synchronized void enqueuePatient(Context context, WPPatient patient) {
        boolean needsLoad = pendingPatients.isEmpty();
        if (!pendingPatients.contains(patient))
            pendingPatients.add(patient);
        if (needsLoad)
            loadNextPendingPatient(context);
    }

    /** Same as {@link #getAlerts(WPPatient)}: the patient's alerts loaded so far, without loading. */
    public List<Alert> getCachedAlertsForPatient(WPPatient patient) {
        return getAlerts(patient);
    }

    /**
     * Returns a copy of added plus loaded alerts, so callers can't change the cache. Returns an
     * empty immutable list for a patient with no entry.
     */
    public synchronized List<Alert> getAlerts(WPPatient patient) {
        if (alertsByPatient.containsKey(patient))
            return new ArrayList(((PatientAlerts) alertsByPatient.get(patient)).getCombinedAlerts());
        else return Collections.emptyList();
    }

    /**
     * Only patients this listener was registered for are handled. Loaded patients are answered at
     * once on this thread, and the rest are queued for loading.
     */
    public synchronized void requestAlerts(Context context, AlertListener listener){
        for (WPPatient patient : (List<WPPatient>)getPatientsForListener(listener)){
            if (alertsByPatient.containsKey(patient) && ((PatientAlerts)alertsByPatient.get(patient)).isLoaded())
                listener.onAlertsUpdated(patient, getAlerts(patient));
            else
                enqueuePatient(context, patient);
        }
    }

    /**
     * The patient is found by the alert's own index; an unknown index does nothing. A missing
     * entry is created unloaded, which also lets a later invalidation queue this patient.
     */
    public synchronized void addAlert(Context context, Alert alert){
        WPPatient patient = WPUser.getCurrentUserOrNew().getPatientAt(alert.getPatientIndex());
        if (patient != null) {
            if (!alertsByPatient.containsKey(patient))
                alertsByPatient.put(patient, new PatientAlerts());
            PatientAlerts.addAlertTo((PatientAlerts) alertsByPatient.get(patient), alert);
            notifyListeners(context, patient, true);
        }
    }

    /**
     * Unlike refreshAll, this also refreshes the home page for the single patient.
     */
    public synchronized void refreshPatient(Context context, WPPatient patient){
        invalidatePatientAlerts(context, patient, true);
    }

    public synchronized void removeAlertsOfType(Context context, WPPatient patient, AlertType type){
        if (alertsByPatient.containsKey(patient)) {
            PatientAlerts.removeAlertsOfTypeFrom((PatientAlerts) alertsByPatient.get(patient), type);
            notifyListeners(context, patient, true);
        }
    }

    /**
     * A null patient registers the listener under every WPPatient of the current user. Registering
     * the same listener twice adds a second reference, so it is then notified twice.
     */
    public synchronized void registerListener(AlertManager.AlertListener listener, WPPatient patient){
        List<Integer> keys;
        if (patient == null) {
            //all patients of the current user
            keys = new ArrayList<>();
            List allPatients = WPUser.getCurrentUserOrNew().getPatientData();
            for (Object obj : allPatients) {
                if (obj instanceof WPPatient) {
                    keys.add(((WPPatient) obj).getPatientIndex());
                }
            }
        }
        else{
            keys = Collections.singletonList(patient.getPatientIndex());
        }
        for (int key : keys){
            if (listenersByPatient.get(key) == null)
                listenersByPatient.put(key, new ArrayList<WeakReference<AlertListener>>());
            ((List)listenersByPatient.get(key)).add(new WeakReference<AlertListener>(listener));
        }
    }

    /**
     * Entries that aren't WPPatient instances are skipped.
     */
    public synchronized void registerListeners(AlertListener listener, List filteredPatients){
        for (IWPPatient patient : (List<IWPPatient>) filteredPatients) {
            if (patient instanceof WPPatient)
                registerListener(listener, (WPPatient) patient);
        }
    }

    /**
     * Goes patient by patient in index order, each giving its added alerts before its loaded ones.
     */
    public synchronized List<Alert> getAllAlerts() {
        List<Alert> out = new ArrayList<>();
        for (Object patient : alertsByPatient.keySet())
            out.addAll(((PatientAlerts)alertsByPatient.get(patient)).getCombinedAlerts());
        return out;
    }

    /**
     * True while a push notification registration alert is held: the user answers it before the
     * alerts dialog opens over the home screen.
     */
    public synchronized boolean hasBlockingAlert(Context context){
        for (Alert alert : getAllAlerts())
            if (alert.getType() == AlertType.PUSH_NOTIFICATION_REGISTRATION)
                return true;
        return false;
    }

    /**
     * Back from the website, where items of alerts the app can't show are viewed: reloads the
     * patients that hold such alerts.
     */
    public synchronized void checkWebOnlyAlertJump(Context context){
        // Loops over a copy of the keys so the map may change during the reload calls without
        // breaking the loop. The break invalidates each patient at most once.
        for (Object patient : new ArrayList(alertsByPatient.keySet())){
            for (Alert alert : ((PatientAlerts) alertsByPatient.get(patient)).getCombinedAlerts()){
                if (alert.isHandledElsewhere()){
                    invalidatePatientAlerts(context, (WPPatient) patient, true);
                    break;
                }
            }
        }
    }

    /**
     * True when any patient this listener is registered for is still queued, including the one
     * currently loading.
     */
    public synchronized boolean hasPendingAlerts(AlertListener listener){
        List<WPPatient> patients = getPatientsForListener(listener);
        for (WPPatient patient : patients)
            if (pendingPatients.contains(patient))
                return true;
        return false;
    }

    public static IWPPatient getPatientFromIntent(Intent intent) {
        // Returns null when the extra is missing, otherwise the current user's patient at that
        // index.
        if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX")) {
            int index = intent.getIntExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", 0);
            return WPUser.getCurrentUserOrNew().getPatientAt(index);
        }
        return null;
    }

    public synchronized void registerListenerForAllPatients(AlertManager.AlertListener listener){
        registerListener(listener, null);
    }

    /**
     * Removes every registration of this listener, for all patients, walking each list backwards
     * so removals don't skip entries.
     */
    public synchronized void unregisterListener(AlertListener listener){
        for (int i = 0; i < listenersByPatient.size(); i++){
            int patId = listenersByPatient.keyAt(i);
            if (listenersByPatient.get(patId) != null){
                for (int j = ((List)listenersByPatient.get(patId)).size() - 1; j >= 0; j--){
                    AlertListener testListener = (AlertListener)((WeakReference)((List)listenersByPatient.get(patId)).get(j)).get();
                    if (testListener != null && testListener.equals(listener))
                        ((List)listenersByPatient.get(patId)).remove(j);
                }
            }
        }
    }

    public synchronized boolean hasPendingLoads(){
        return pendingPatients.size() > 0;
    }

    /**
     * Also drops all listeners, so they must register again to hear about later loads.
     */
    public synchronized void clear(){
        alertsByPatient.clear();
        pendingPatients.clear();
        listenersByPatient.clear();
    }

    /**
     * Static bridge used by the fetch callbacks in loadNextPendingPatient to hand the result to
     * storeAlerts on the singleton.
     */
    private static void onPatientAlertsLoaded(AlertManager manager, Context context, List<Alert> alerts, WPPatient patient) {
        manager.storeAlerts(context, alerts, patient);
    }

    public interface AlertListener {
        void onAlertsUpdated(WPPatient patient, List<Alert> alerts);
        void onAlertsFailed(WPPatient patient);
    }

    /**
     * alerts holds the server-loaded list after trimming, addedAlerts holds alerts added through
     * addAlert, snapshot holds the untrimmed loaded list, and loaded marks whether the server list
     * is current.
     */
    private static class PatientAlerts{  //Not synchronized itself; only used from AlertManager's synchronized methods
        List<Alert> alerts;
        List<Alert> addedAlerts;
        List<Alert> snapshot;
        boolean loaded;

        static void removeAlertsOfTypeFrom(PatientAlerts alerts, AlertType type){
            alerts.removeAlertsOfType(type);
        }

        static void addAlertTo(PatientAlerts alerts, Alert alert){
            alerts.addAlert(alert);
        }

        static void applyLoadedAlerts(PatientAlerts alerts, List<Alert> loadedAlerts, List<Alert> snapshot){
            alerts.setLoadedAlerts(loadedAlerts, snapshot);
        }

        static void invalidate(PatientAlerts alerts){
            alerts.markUnloaded();
        }

        /**
         * Both lists are walked backwards so removals don't skip entries.
         */
        private void removeAlertsOfType(AlertType type){
            // Both added and loaded alerts of the type are removed; the snapshot is kept.
            for (int i = addedAlerts.size() - 1; i >= 0; i--){
                if (addedAlerts.get(i).getType().equals(type))
                    addedAlerts.remove(i);
            }
            for (int i = alerts.size() - 1; i >= 0; i--){
                if (alerts.get(i).getType().equals(type))
                    alerts.remove(i);
            }
        }

        private void addAlert(Alert alert){
            addedAlerts.add(alert);
        }

        /**
         * Replaces only the loaded lists; addedAlerts is kept, so alerts added in the app survive
         * reloads.
         */
        private void setLoadedAlerts(List<Alert> alerts, List<Alert> snapshot){
            this.alerts = alerts;
            this.snapshot = snapshot;
            this.loaded = true;
        }

        /**
         * The old lists are kept, so readers still see them until the next load lands.
         */
        private void markUnloaded(){
            this.loaded = false;
        }

        {
            // This instance initializer runs before either constructor body, so every list is
            // non-null whichever constructor is used.
            loaded = false;
            alerts = new ArrayList<>();
            addedAlerts = new ArrayList<>();
            snapshot = new ArrayList<>();
        }

        private PatientAlerts(){
            loaded = false;
        }

        /**
         * Used for a patient's first successful load, so the new entry starts out loaded.
         */
        private PatientAlerts(List<Alert> alerts, List<Alert> snapshot){
            setLoadedAlerts(alerts, snapshot);
        }

        /**
         * Added alerts come first in the result, followed by the loaded ones.
         */
        public List<Alert> getCombinedAlerts() {
            List<Alert> out = new ArrayList<>();
            out.addAll(addedAlerts);
            out.addAll(alerts);
            return out;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }
}
