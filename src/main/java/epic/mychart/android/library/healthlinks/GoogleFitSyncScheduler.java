package epic.mychart.android.library.healthlinks;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

public final class GoogleFitSyncScheduler {
    //Keys for persistableBundle() for the job that runs the sync service.
    /**
     * Key representing the organization ID of the job.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_ORG_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid";

    /**
     * Key representing the ID of the user in that organization.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_WPR_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid";

    /**
     * Key representing the server URL of the organization.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_SERVER_URL = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl";

    /**
     * Key representing the maximum number of days to sync.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_MAX_SYNC_DAYS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays";

    /**
     * Key representing the row IDs for the specified readings.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows";

    /**
     * Key representing the row IDs for readings that are specified for the job but have no permission granted.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows";

    /**
     * Key representing the unit of the specified readings.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_UNIT = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit";

    /**
     * Key representing the stored refresh token.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_REFRESH_TOKEN = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken";

    /**
     * Key representing the linked ID (used in the API) for this organization.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_LINKED_ID = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid";

    /**
     * Key representing the external source for an organization.
     * The int value that gets put into the bundle should be the enum's value from {@link FlowsheetReadingExternalSource#getValue()}
     */
    public final static String PERSISTABLE_BUNDLE_JOB_EXTERNAL_SOURCE = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource";

    /**
     * Key representing whether this job is being run on wifi only.
     */
    public final static String PERSISTABLE_BUNDLE_JOB_WIFI_ONLY = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly";

    /**
     * The ID of the sync job.
     */
    static final int syncJobId = 993314966;

    private final Context context;
    private final JobScheduler jobScheduler;

    public final ActivityResultCallback<Set<String>> permissionsResultHandler = this::updatePermissions;

    public GoogleFitSyncScheduler(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * A missing wifi flag counts as wifi-only, because the default is 1. Any nonzero int means
     * wifi-only.
     */
    private boolean isWifiOnly(PersistableBundle bundle) {
        return bundle.getInt(PERSISTABLE_BUNDLE_JOB_WIFI_ONLY, 1) != 0;
    }

    /**
     * Organization IDs match on the part before the first dash. For example, "ABC-1" and "ABC-2"
     * both compare as "ABC". An ID with no dash is compared whole.
     */
    private boolean sameBaseOrgId(String organizationA, String organizationB) {
        int dashAIndex = organizationA.indexOf('-');
        int dashBIndex = organizationB.indexOf('-');

        if (dashAIndex > -1) {
            organizationA = organizationA.substring(0, dashAIndex);
        }

        if (dashBIndex > -1) {
            organizationB = organizationB.substring(0, dashBIndex);
        }

        return organizationA.equals(organizationB);
    }

    /**
     * This looks only at the first job carrying syncJobId. It returns null when that job has no
     * rows for the requested category, or when the current user and organization are not linked.
     * It never returns an empty array.
     */
    private int[] getRowIds(boolean getEnabledRows) {
        // If there's no linked account, we shouldn't
        // associate this with anything.
        if (!isAccountLinked()) {
            return null;
        }

        String permissionType = getEnabledRows ? PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS : PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS;

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() != syncJobId) {
                continue;
            }
            int[] rowIds = job.getExtras().getIntArray(permissionType);
            if (rowIds != null && rowIds.length != 0) {
                return rowIds;
            }
            break;
        }

        return null;
    }

    private boolean hasPendingJob() {
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == syncJobId) {
                return true;
            }
        }

        return false;
    }

    private int getNetworkType(boolean wifiOnly) {
        return wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
    }

    /**
     * A missing source value falls back to Google Fit, so bundles written without this key are
     * treated as Google Fit jobs.
     */
    private FlowsheetReadingExternalSource getExternalSource(PersistableBundle extras) {
        int flow = extras.getInt(PERSISTABLE_BUNDLE_JOB_EXTERNAL_SOURCE, FlowsheetReadingExternalSource.GOOGLE_FIT.getValue());
        return FlowsheetReadingExternalSource.getExternalSource(flow);
    }

    /**
     * Returns "" rather than null when there is no linked account, no job, or no value for the
     * key.
     */
    private String getStringExtra(String key) {
        if (!isAccountLinked()) {
            return "";
        }

        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == syncJobId) {
                return job.getExtras().getString(key, "");
            }
        }

        return "";
    }

    /**
     * Joins with ", ", for example [3, 8, 12] gives "3, 8, 12". An empty collection gives "".
     */
    static String joinIds(Collection<Integer> ids) {
        if (ids.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (int id : ids) {
            if (first) {
                first = false;
            } else {
                builder.append(", ");
            }
            builder.append(id);
        }

        return builder.toString();
    }

    /**
     * A null array gives "", the same as an empty one.
     */
    static String joinRowIds(int[] rowIds) {
        if (rowIds == null) {
            return "";
        }

        List<Integer> rowIdList = Arrays.stream(rowIds).boxed().collect(Collectors.toList());

        return joinIds(rowIdList);
    }

    /**
     * This always returns a new mutable list, even when the key is missing. Callers add to and
     * remove from it before writing it back.
     */
    private List<Integer> getIntList(PersistableBundle bundle, String key) {
        int[] array = bundle.getIntArray(key);

        if (array == null || array.length == 0) {
            return new ArrayList<>();
        }

        return Arrays.stream(array).boxed().collect(Collectors.toList());
    }

    /**
     * Updates the server URL of the sync job.
     * If the job belongs to the given organization but points to another URL, the job is rescheduled with the new URL.
     * @param context The context used to get the job scheduler.
     * @param newOrgId The organization ID the job has to match.
     * @param newServerUrl The server URL to store in the job.
     */
    public static void updateServerUrl(Context context, String newOrgId, String newServerUrl) {
        // With a null or empty organization ID or URL, the job is left untouched.
        if (StringUtils.isNullOrEmpty(newOrgId) || StringUtils.isNullOrEmpty(newServerUrl)) {
            return;
        }

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() != syncJobId) {
                continue;
            }

            PersistableBundle extras = job.getExtras();
            boolean sameOrg = extras.getString(PERSISTABLE_BUNDLE_JOB_ORG_ID, "").equals(newOrgId);
            boolean sameUrl = extras.getString(PERSISTABLE_BUNDLE_JOB_SERVER_URL, "").equals(newServerUrl);

            // This returns instead of continuing because only one job can carry syncJobId. It also
            // leaves a job alone when it belongs to another organization, or already has the URL.
            if (!sameOrg || sameUrl) {
                return;
            }

            // Update the job that is scheduled.
            GoogleFitSyncScheduler syncScheduler = new GoogleFitSyncScheduler(context);
            // The extras come from the pending job. The new URL only takes effect once the bundle
            // is rescheduled on the next line.
            extras.putString(PERSISTABLE_BUNDLE_JOB_SERVER_URL, newServerUrl);
            syncScheduler.scheduleJob((extras));
        }
    }

    /**
     * This reads the format written by serializeUnitMap: rowId:unit pairs joined by colons. For
     * example, "5:kg:7:lb" gives {5=kg, 7=lb}. A trailing row ID with no unit is dropped. A unit
     * that itself holds a colon would shift every later pair by one.
     */
    static void parseUnitMap(String unitJoin, Map<Integer, String> unitStore) {
        if (StringUtils.isNullOrEmpty(unitJoin)) {
            return;
        }

        String[] splitIds = unitJoin.split(":");

        for (int i = 0; i < splitIds.length; i += 2) {
            if (i+1 >= splitIds.length) {
                // If there's no unit, then there are no more units to store.
                break;
            }

            try {
                int rowId = Integer.parseInt(splitIds[i]);
                String unit = splitIds[i + 1];
                unitStore.put(rowId, unit);
            } catch (NumberFormatException ignored) {
                // Entries whose row ID is not a number are skipped.
            }
        }
    }

    private PersistableBundle getJobExtras() {
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == syncJobId) {
                return jobInfo.getExtras();
            }
        }
        return null;
    }

    /**
     * Converts a unit map into a string for storing in a persistable bundle.
     * @param linkInfo The organization that you're serializing units for.
     * @return The string form of the unit map.
     */
    static String serializeUnitMap(ExternalAccountInfo linkInfo) {
        StringBuilder builder = new StringBuilder();
        HashMap<Integer, String> unitMap = linkInfo.getUnitMap();

        boolean first = true;
        for (Integer readingType : unitMap.keySet()) {
            if (first) {
                first = false;
            } else {
                builder.append(":");
            }

            builder.append(readingType);
            builder.append(":");
            builder.append(unitMap.get(readingType));
        }

        return builder.toString();
    }

    /**
     * Schedules a Google Fit sync job.
     * @param extras The bundle that holds all information about an organization.
     */
    void scheduleJob(PersistableBundle extras) {
        boolean wifiOnly = isWifiOnly(extras);
        // Every job is scheduled under the single syncJobId, so at most one sync job exists at a
        // time. Scheduling replaces whatever job held that ID, which is why every edit to the
        // extras ends by calling this method again.
        ComponentName jobComponentName = new ComponentName(context, HealthDataSyncService.class);
        JobInfo.Builder builder = new JobInfo.Builder(syncJobId, jobComponentName)
                .setRequiredNetworkType(getNetworkType(wifiOnly))
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30))
                .setExtras(extras);

        // Remove the old job before we add our new one on.
        if (hasPendingJob()) {
            jobScheduler.cancel(syncJobId);
        }

        jobScheduler.schedule(builder.build());
    }

    /**
     * Get all row IDs for rows that are specified, but have no permission granted yet.
     * @return An array representing all rows enabled but without permission.
     * This will return <i>null</i> if the user hasn't linked an MyChart account or there are no such rows.
     */
    public int[] getDisabledRowIds() {
        return getRowIds(false);
    }

    /**
     * Get all row IDs for rows that have been included in this job.
     * This does not indicate the user has permission for these rows.
     * @return An array representing all rows included in this job.
     * This will return <i>null</i> if the user hasn't linked an MyChart account or there are no such rows.
     */
    public int[] getEnabledRowIds() {
        return getRowIds(true);
    }

    /**
     * Get the source of the currently linked account.
     * @return The {@link FlowsheetReadingExternalSource} of the currently linked organization.
     */
    public FlowsheetReadingExternalSource getCurrentSource() {
        FlowsheetReadingExternalSource source = FlowsheetReadingExternalSource.UNKNOWN;

        for (JobInfo job: jobScheduler.getAllPendingJobs()) {
            if (job.getId() == syncJobId) {
                source = getExternalSource(job.getExtras());
            }
        }

        return source;
    }

    /**
     * Gets the stored refresh token for Google Fit.
     * If the user has not linked an account, or syncing Google Fit events is not yet enabled,
     * then this will return an empty string.
     * @return The refresh token for Google Fit if it exists.
     */
    public String getRefreshToken() {
        return getStringExtra(PERSISTABLE_BUNDLE_JOB_REFRESH_TOKEN);
    }

    /**
     * Gets the ID of the linked organization.
     * @return The linked ID if it exists.
     */
    public String getLinkedId() {
        return getStringExtra(PERSISTABLE_BUNDLE_JOB_LINKED_ID);
    }

    /**
     * Gets whether there is an account matching the user.
     * @return <i>true</i> if there is an account linked to the sync job that matches the current user and org.
     */
    public boolean isAccountLinked() {
        return hasMatchingJob(CustomStrings.getOrgId(), WPUser.getCurrentUser().accountId);
    }

    /**
     * Gets whether there is a scheduled job for this class.
     * @return <i>true</i> if there is a scheduled job.
     */
    public boolean isJobPending() {
        return hasPendingJob();
    }

    /**
     * Returns whether or not we're only syncing data on Wi-Fi.
     * This returns <i>true</i> if no account is linked or no job is scheduled.
     * @return <i>false</i> if Google Fit data is currently syncing over any network.
     */
    boolean isWifiOnlyEnabled() {
        if (!isAccountLinked()) {
            return true;
        }

        for (JobInfo job: jobScheduler.getAllPendingJobs()) {
            if (job.getId() == syncJobId) {
                return isWifiOnly(job.getExtras());
            }
        }

        return true;
    }

    /**
     * Sorts the candidate rows that the job doesn't track yet into the job's rows.
     * Rows are put in the "enabled" category if there is a granted permission for the row,
     * otherwise in the "disabled" category.
     * @param context The context used for getting our Google Fit account.
     * @param candidates The list of row IDs that we won't currently sync.
     * @return The new rows in candidates that have no permission granted.
     */
    public List<Integer> findUnsyncedRows(Context context, ArrayList<Integer> candidates) {

        // Without a signed-in Google account, permissions cannot be checked, so the job is left as
        // it is.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

        if (account == null) {
            return Collections.emptyList();
        }

        PersistableBundle extras = getJobExtras();

        if (extras == null) {
            return Collections.emptyList();
        }

        ArrayList<Integer> result = new ArrayList<>();

        List<Integer> enabled = getIntList(extras, PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS);
        List<Integer> disabled = getIntList(extras, PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS);

        for (Integer rowId : candidates) {
            // Rows with no Google Fit scope are never added to either list.
            GoogleFitScope scope = HealthConnectMapper.getScope(rowId);

            if (scope == null) {
                continue;
            }

            // Rows the job already tracks keep their category, even if their permission has
            // changed since.
            if (enabled.contains(rowId) || disabled.contains(rowId)) {
                continue;
            }

            if (GoogleSignIn.hasPermissions(account, scope.getScope())) {
                // Enable rows that have their permission granted.
                enabled.add(rowId);
            } else {
                disabled.add(rowId);
                result.add(rowId);
            }
        }

        extras.putIntArray(PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS, enabled.stream().mapToInt(i->i).toArray());
        extras.putIntArray(PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS, disabled.stream().mapToInt(i->i).toArray());

        // The updated row lists are stored by rescheduling, even when no row changed.
        scheduleJob(extras);

        return result;
    }

    /**
     * Stops the periodic sync job for Google Fit.
     * This also clears the stored access token expiry for the linked account.
     */
    public void cancelSync() {
        String linkedId = getLinkedId();
        if (hasPendingJob()) {
            // The source and linked ID are read before the job is cancelled, because both come
            // from the pending job's extras.
            if (getCurrentSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                HealthLinkStore.clearLink(getLinkedId());
            }
            jobScheduler.cancel(syncJobId);
        }

        // The linked ID was read before the cancel, while the job's extras were still available.
        ThisDeviceStore.clearAccessTokenExpiry(linkedId);
        HealthConnectUtils.resetBackgroundAccessPrompt();
    }

    /**
     * Syncs the Health Connect data of the scheduled job to MyChart.
     * @param context The context to query Health Connect with.
     */
    public void syncHealthConnectData(Context context) {
        PersistableBundle extras = getJobExtras();

        if (extras == null) {
            return;
        }

        FlowsheetReadingExternalSource source = getExternalSource(extras);

        if (source != FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            return;
        }

        final String orgId = extras.getString(PERSISTABLE_BUNDLE_JOB_ORG_ID);

        if (StringUtils.isNullOrEmpty(orgId)) {
            return;
        }

        final String linkedId = extras.getString(PERSISTABLE_BUNDLE_JOB_LINKED_ID);

        if (StringUtils.isNullOrEmpty(linkedId)) {
            return;
        }

        final String serverUrl = extras.getString(PERSISTABLE_BUNDLE_JOB_SERVER_URL);

        if (StringUtils.isNullOrEmpty(serverUrl)) {
            return;
        }

        // rowIds may be null here. joinRowIds then gives "" for the deletion call.
        final int[] rowIds = extras.getIntArray(PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS);
        final String rowsForDeletionApi = joinRowIds(rowIds);

        String unitMapString = extras.getString(PERSISTABLE_BUNDLE_JOB_UNIT);
        final HashMap<Integer, String> unitStore = new HashMap<>();

        parseUnitMap(unitMapString, unitStore);

        // 90 days is the sync window when the bundle carries no value for it.
        final int maxSyncDays = extras.getInt(PERSISTABLE_BUNDLE_JOB_MAX_SYNC_DAYS, 90);

        boolean wifiOnly = isWifiOnly(extras);

        // The extras are read once. Changes made to the job after this point do not affect this
        // sync run.
        ReadingSyncTask.runHealthConnectSync(context, orgId, linkedId, maxSyncDays, rowIds, unitStore, null, new ReadingSyncTask.SyncCallback() {
            @Override
            public void onReadingsSynced(final Map readings, final Map sentReadings) {
                ExternalAccountHelper.syncFlowsheetReadings(serverUrl, ThisDeviceStore.getDeviceId(), linkedId, readings, wifiOnly, rowsForDeletionApi, false, source, action -> logSyncResult(sentReadings, linkedId, source, action));
            }

            @Override
            public void onSyncComplete(boolean dataSynced) {
                Log.i("MyChart", "No new Health Connect data.");
            }

            private void logSyncResult(Map sentReadings, String linkedId, FlowsheetReadingExternalSource source, Map action) {
                Log.i("MyChart", "Health Connect data synced with status: "
                        + HealthDataSyncService.computeSyncResult(action, sentReadings, linkedId, source).name());
            }
        });
    }

    /**
     * Removes this device from the list of linked devices on an account.
     * If this device is in the list and the current user has no matching sync job, the account is unlinked for this device.
     * If this device is not in the list and the current user has a matching sync job, syncs are cancelled.
     * @param linkInfo The organization for which we're removing a device.
     */
    public void removeDevice(ExternalAccountInfo linkInfo) {
        // Only the first entry matching this device is removed, and the method then returns. The
        // current user must have no matching job to unlink. When the device is not listed but the
        // user has a matching job, the sync is cancelled.
        for (int i = 0; i < linkInfo.getLinkedDevices().size(); i++) {
            String thisDeviceId = ThisDeviceStore.getDeviceId();
            String linkedDeviceId = ((LinkedDevice) linkInfo.getLinkedDevices().get(i)).getId();

            if (!thisDeviceId.equals(linkedDeviceId)) {
                continue;
            }

            // Removing at i is safe only because the loop returns right after.
            linkInfo.getLinkedDevices().remove(i);
            if (!isAccountLinked()) {
                ExternalAccountHelper.unlinkExternalAccount(ThisDeviceStore.getDeviceId(), linkInfo.getSource(), null);
                SystemPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(linkInfo.getSource()));
            }

            return;
        }

        if (isAccountLinked()) {
            cancelSync();
        }
    }

    /**
     * Add new rows to a job and prompt the user if new data is available or if we need new permissions.
     * For Google Fit a dialog is shown; for Health Connect the permissions are requested.
     * @param linkInfo The organization for which we're getting new readings.
     * @param rpe The fragment that is displaying dialogs.
     * @param resultLauncher The result launcher for new permissions if Health Connect is the currently linked account.
     */
    public void promptNewRows(ExternalAccountInfo linkInfo, Fragment rpe, ActivityResultLauncher resultLauncher) {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        String wprId = WPUser.getCurrentUser().accountId;

        // Without a current account ID, no job can match the user, so nothing is done.
        if (StringUtils.isNullOrEmpty(wprId)) {
            return;
        }

        for (JobInfo job : jobs) {
            if (job.getId() != syncJobId) {
                continue;
            }

            PersistableBundle extras = job.getExtras();
            boolean sameOrg = sameBaseOrgId(extras.getString(PERSISTABLE_BUNDLE_JOB_ORG_ID, ""), CustomStrings.getOrgId());
            boolean sameWpr = extras.getString(PERSISTABLE_BUNDLE_JOB_WPR_ID, "").equals(wprId);

            // There is only one job with syncJobId, so a mismatch ends the search.
            if (!sameOrg || !sameWpr) {
                break;
            }

            // If the existing job doesn't have all the rows,
            // we'll show a prompt saying new data is available.
            List<Integer> allEnabledRows = Arrays.stream(linkInfo.getAllowedRowTypes()).boxed().collect(Collectors.toList());
            List<Integer> enabledRows = getIntList(extras, PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS);
            List<Integer> disabledRows = getIntList(extras, PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS);

            // Collect the rows that the job doesn't track yet.
            ArrayList<Integer> requestableReadingTypes = new ArrayList<>();
            for (Integer rowId : allEnabledRows) {
                if (enabledRows.contains(rowId) || disabledRows.contains(rowId)) {
                    continue;
                }

                requestableReadingTypes.add(rowId);
            }

            boolean hasRemoved = false;
            // The loops run backwards so that removing at i does not skip the next element.
            for (int i = enabledRows.size() - 1; i >= 0; i--) {
                if (!allEnabledRows.contains(enabledRows.get(i))) {
                    enabledRows.remove(i);
                    hasRemoved = true;
                }
            }

            for (int i = disabledRows.size() - 1; i >= 0; i--) {
                if (!allEnabledRows.contains(disabledRows.get(i))) {
                    disabledRows.remove(i);
                    hasRemoved = true;
                }
            }

            // If we've removed any rows, then we need to update the job.
            if (hasRemoved) {
                extras.putIntArray(PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS, enabledRows.stream().mapToInt(i->i).toArray());
                extras.putIntArray(PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS, disabledRows.stream().mapToInt(i->i).toArray());
                scheduleJob(extras);
            }

            Context fragmentContext = rpe.getContext();

            if (fragmentContext == null) {
                return;
            }

            if (requestableReadingTypes.isEmpty()) {
                return;
            }

            if (linkInfo.getSource() == FlowsheetReadingExternalSource.GOOGLE_FIT) {
                List<Integer> unsyncedRows = findUnsyncedRows(fragmentContext, requestableReadingTypes);
                // If there are new rows that need a permission, then we'll prompt the user.
                if (unsyncedRows.isEmpty()) {
                    // With only one sync job, continue here ends the method just as return would.
                    continue;
                }

                String message = fragmentContext.getString(R.string.wp_health_links_new_rows_available_to_sync,
                        HealthSyncLogger.toDataTypeNames(fragmentContext, unsyncedRows),
                        WebServer.getCurrentOrNew().getMyChartBrandName(),
                        TrackMyHealthUtils.getHealthLinksButtonText(fragmentContext, isAccountLinked()),
                        fragmentContext.getString(R.string.wp_google_fit_name));

                DialogHelper.showDialog(rpe.getContext(),
                        "",
                        message,
                        "",
                        "",
                        new DialogHelper.ButtonListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                // No need to do anything here.
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put("sourceWorkflow", HealthLinksActivity.SourceWorkflow.NEW_PERMISSIONS_REQUIRED.getValue());
                                DeepLink link = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, properties);
                                DeepLinkManager.executeLink(fragmentContext, link);
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // No need to do anything here after the deeplink.
                            }
                        });
            } else {
                // Health Connect permissions are requested only when a launcher is given. The
                // result is handled by updatePermissions through permissionsResultHandler.
                if (resultLauncher != null) {
                    HealthConnectUtils.requestPermissions(new HashSet<>(requestableReadingTypes), androidx.health.connect.client.HealthConnectClient.getOrCreate(context), rpe, resultLauncher, permissionsResultHandler);
                }
            }
        }
    }

    /**
     * Updates the persistable bundle with the permissions granted for the associated Health Connect account.
     * @param permissions The permissions to update.
     */
    public void updatePermissions(Set<String> permissions) {
        PersistableBundle extras = getJobExtras();
        if (extras == null) {
            return;
        }

        List<Integer> enabledRows = getIntList(extras, PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS);
        List<Integer> disabledRows = getIntList(extras, PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS);
        // The rows checked come from the account info for the job's source, not from the
        // permissions granted.
        ExternalAccountInfo info = ExternalAccountInfo.forSource(getExternalSource(extras));

        if (info == null) {
            return;
        }

        for (int rowId : info.getAllowedRowTypes()) {
            Integer readingType = rowId;
            KClass recordClass = HealthConnectMapper.getRecordClass(rowId);

            if (recordClass == null) {
                continue;
            }

            // Rows already sorted keep their category, so a permission granted later does not move
            // a disabled row to enabled here.
            if (enabledRows.contains(readingType)) {
                continue;
            }

            if (disabledRows.contains(readingType)) {
                continue;
            }

            String permissionString = androidx.health.connect.client.permission.HealthPermission.Companion.getReadPermission(recordClass);
            if (permissions.contains(permissionString)) {
                enabledRows.add(readingType);
            } else {
                disabledRows.add(readingType);
            }
        }

        extras.putIntArray(PERSISTABLE_BUNDLE_JOB_ENABLED_ROWS, enabledRows.stream().mapToInt(i->i).toArray());
        extras.putIntArray(PERSISTABLE_BUNDLE_JOB_DISABLED_ROWS, disabledRows.stream().mapToInt(i->i).toArray());

        scheduleJob(extras);
    }

    /**
     * Denotes whether this source corresponds to the currently linked account.
     * @param source The source you're checking for.
     * @return <i>true</i> if this source is the linked source for the current account.
     */
    public boolean isSourceLinkedToAccount(FlowsheetReadingExternalSource source) {
        String wprId = WPUser.getCurrentUser().accountId;
        String linkedUserKey = SystemPreferences.getString(TrackMyHealthUtils.getLinkedUserKey(source), "");
        // This is true only when no job matches the current user. In that case the stored
        // linked-user key must equal the organization ID joined directly to the account ID.
        boolean isLinkedUser = !isAccountLinked() && linkedUserKey.equals(CustomStrings.getOrgId() + wprId);

        return isLinkedUser;
    }

    /**
     * Gets whether the pending sync job belongs to the organization (any user).
     * @param org The organizationId you're checking for.
     */
    public boolean hasOrgIdMatch(String org) {
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == syncJobId
                    && sameBaseOrgId(jobInfo.getExtras().getString(PERSISTABLE_BUNDLE_JOB_ORG_ID, ""), org)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether there is an account matching the user.
     * @param org The organizationId you're checking for.
     * @param wpr The user ID you're checking for.
     * @return <i>true</i> if there is an account linked to the sync job that matches the current user and org.
     */
    public boolean hasMatchingJob(String org, String wpr) {
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() != syncJobId) {
                continue;
            }

            PersistableBundle extras = jobInfo.getExtras();
            boolean sameOrg = sameBaseOrgId(extras.getString(PERSISTABLE_BUNDLE_JOB_ORG_ID, ""), org);
            boolean sameWpr = extras.getString(PERSISTABLE_BUNDLE_JOB_WPR_ID, "").equals(wpr);

            if (sameOrg && sameWpr) {
                return true;
            }
        }

        return false;
    }
}
