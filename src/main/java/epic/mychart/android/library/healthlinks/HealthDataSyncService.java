package epic.mychart.android.library.healthlinks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Network;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to sync patient reading data with the devices synced through job scheduler.
 */
public class HealthDataSyncService extends JobService {

    private ReadingSyncTask _syncTask;
    private @Nullable Network _currentNetwork = null; //this can be null, so prepare for that case.

    private final Map<Integer, String> _units = new HashMap<>();

    private String _linkedId;
    private String _serverUrl;
    private String _orgId;
    private String _userId;
    private String _refreshToken;
    private String _clientId;
    private String _clientSecret;
    private int _maxSyncDays;
    private int[] _enabledRows;
    private boolean _wifiOnly;
    private FlowsheetReadingExternalSource _externalSource;

    /**
     * Combines per-row sync results into one result. A TIMEOUT, DISCONNECTED or BAD_VERSION row
     * wins over everything else, and if several rows hit one, the last row iterated decides, which
     * follows HashMap key order. Otherwise INVALID_DATA is returned only when no row failed,
     * PARTIAL_SUCCESS when rows both succeeded and failed, SUCCESS when only successes were seen,
     * and FAILURE for an empty map or when nothing succeeded.
     */
    public static FlowsheetReadingsSyncResult computeSyncResult(@NonNull Map<Integer, FlowsheetReadingsSyncResult> syncedRows, @NonNull Map<Integer, String> erroredRows, @NonNull String linkedId, @NonNull FlowsheetReadingExternalSource externalSource) {
        FlowsheetReadingsSyncResult finalResult = null; //last blocking failure code is returned
        boolean atLeastOneSuccess = false;
        boolean atLeastOneFailure = false;
        boolean atLeastOneBadData = false;
        for (Integer rowId : syncedRows.keySet()) {
            FlowsheetReadingsSyncResult result = syncedRows.get(rowId);

            //switch statement does not work on null, so if result is null just continue
            if (result == null) continue;

            switch (result) {
                case SUCCESS:
                    atLeastOneSuccess = true;
                    //link row to the external source
                    TrackMyHealthUtils.linkExternalUser(linkedId, rowId, erroredRows.get(rowId), externalSource);

                    //commit the last reading timestamp
                    ReadingSyncTask.commitLastReading(linkedId, rowId);

                    break;
                case FAILURE:
                    atLeastOneFailure = true;
                    break;
                // Counts as both a success and a failure, so any partial row keeps the combined
                // result from being plain SUCCESS.
                case PARTIAL_SUCCESS:
                    //commit the last reading timestamp since partial success means some data was still synced.
                    ReadingSyncTask.commitLastReading(linkedId, rowId);
                    atLeastOneSuccess = true;
                    atLeastOneFailure = true;
                break;
                // Blocking errors skip the last-sync-time update below, so the next job run is not
                // throttled by isRecentlySynced.
                case TIMEOUT:
                case DISCONNECTED:
                case BAD_VERSION:
                    //these errors occurred, track them so we can act upon it.
                    finalResult = result;
                atLeastOneFailure = true;
                    break;
                // Invalid data sets neither flag, so rows that are all INVALID_DATA give
                // INVALID_DATA, while one mixed with a success and no failure also gives
                // INVALID_DATA.
                case INVALID_DATA:
                    //link the row even though the data was invalid.
                    TrackMyHealthUtils.linkExternalUser(linkedId, rowId, erroredRows.get(rowId), externalSource);

                    atLeastOneBadData = true;
                    break;
            }

            //clear the temporary last reading now that this sync attempt is finished regardless of the sync result.
            ReadingSyncTask.clearTempLastReading(linkedId, rowId);
        }

        //no blocking error occurred, so combine the per-row results.
        if (finalResult == null) {

            // Only a success stamps the sync time, and that time drives the ten-minute skip in
            // isRecentlySynced.
            if (atLeastOneSuccess) {
                ReadingSyncTask.setLastSyncTime(linkedId, Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale()).getTimeInMillis());
            }

            // Bad data outranks success only while no row failed; with any failure the result is
            // PARTIAL_SUCCESS or FAILURE instead.
            if (atLeastOneBadData && !atLeastOneFailure) {
                finalResult = FlowsheetReadingsSyncResult.INVALID_DATA;
            } else if (atLeastOneSuccess && atLeastOneFailure) {
                finalResult = FlowsheetReadingsSyncResult.PARTIAL_SUCCESS;
            } else if (atLeastOneSuccess) {
                finalResult = FlowsheetReadingsSyncResult.SUCCESS;
            } else {
                //no row succeeded.
                finalResult = FlowsheetReadingsSyncResult.FAILURE;
            }
        }

        return finalResult;
    }

    /**
     * Runs the reading sync off the main thread. Readings go to the server through
     * sendSyncRequest, and onSyncComplete ends the job without a reschedule.
     */
    private void startSyncTask(final JobParameters params) {
        _syncTask = new ReadingSyncTask(this, _orgId, _linkedId, _refreshToken, _clientId, _clientSecret, _maxSyncDays, _enabledRows, _units, _currentNetwork, _externalSource, new ReadingSyncTask.SyncCallback() {

            @Override
            public void onReadingsSynced(@NonNull Map<Integer, List<FlowsheetReading>> rowSuccesses, @NonNull Map<Integer, String> rowFailures) {
                HealthDataSyncService.this.sendSyncRequest(params, rowSuccesses, rowFailures);
            }

            @Override
            public void onSyncComplete(boolean success) {
                HealthDataSyncService.this.jobFinished(params, false);
                HealthDataSyncService.this.onSyncFinished();
            }
        });
        _syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the job first, then applies per-row bookkeeping and logs the combined result.
     */
    private void finishWithResult(final JobParameters params, final Map<Integer, String> erroredRows, final Map<Integer, FlowsheetReadingsSyncResult> syncedRows) {
        jobFinished(params, false);
        FlowsheetReadingsSyncResult combinedSyncResult = computeSyncResult(syncedRows, erroredRows, _linkedId, _externalSource);

        switch (combinedSyncResult) {
            case SUCCESS:
                HealthSyncLogger.logSuccessWithData(this, _orgId);
                break;
            case INVALID_DATA:
                HealthSyncLogger.logInvalidData(this, _orgId);
                break;
            case PARTIAL_SUCCESS:
                HealthSyncLogger.logPartialSuccess(this, _orgId);
                break;
            // A disconnected account or bad version stops future scheduled syncs and unlinks this
            // device from the external source.
            case DISCONNECTED:
            case BAD_VERSION:
                GoogleFitSyncScheduler googleFitSyncScheduler = new GoogleFitSyncScheduler(this);
                googleFitSyncScheduler.cancelSync();

                ExternalAccountHelper.unlinkExternalAccount(ThisDeviceStore.getDeviceId(), _externalSource, null);
                HealthSyncLogger.logEpicFileDisconnected(this, _orgId);
                break;
            default:
                HealthSyncLogger.logEpicFileFailure(this, _orgId);
                break;
        }

        onSyncFinished();
    }

    /**
     * Returns false when the job is done at once and true while the async sync is still running.
     * In the true case jobFinished must be called later.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {

        // initialize the system prefs
        SystemPreferences.initialize(this);

        //skip this run if a skip was requested, clearing the flag.
        boolean skipSync = SystemPreferences.getBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);
        if (skipSync) {
            //reset the flag.
            SystemPreferences.putBoolean("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync", false);

            //finish the job and do nothing since no sync should occur.
            jobFinished(params, false);
            return false; //process finished now.
        }

        // The linked id and rows are read before the recency check, because that check keys the
        // last sync time by linked id.
        _linkedId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", "");
        _enabledRows = params.getExtras().getIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows");

        //skip the sync if one happened recently.
        if (isRecentlySynced()) {
            jobFinished(params, false);
            return false; //process finished now.
        }

        //read args from bundle that were passed to this job.
        _serverUrl = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl", "");
        _orgId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", "");

        //userId
        _userId = ThisDeviceStore.getDeviceId();

        _refreshToken = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", "");
        _clientId = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", "");
        _clientSecret = params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", "");
        // With no value passed, the sync looks back 90 days.
        _maxSyncDays = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays", 90);
        // A missing extra counts as Wi-Fi only, since the default is 1.
        _wifiOnly = params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", 1) != 0; //default non-0 value to true.
        _externalSource = FlowsheetReadingExternalSource.getExternalSource(params.getExtras().getInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()));

        //network the job runs on; may be null.
        _currentNetwork = params.getNetwork();

        String unitMapArg =  params.getExtras().getString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", "");
        GoogleFitSyncScheduler.parseUnitMap(unitMapArg, _units);

        startSyncTask(params);

        return true; //still do work async
    }

    /**
     * Cancels without interrupting the task, and returning true asks the scheduler to retry the
     * job later.
     */
    @Override
    public boolean onStopJob(final JobParameters params) {
        //prevent leaks by terminating the task when the job is stopped prematurely.
        if (_syncTask != null) {
            _syncTask.cancel(false);
            _syncTask = null;
        }

        return true; //reschedule the job.
    }

    private void sendSyncRequest(final JobParameters params, final Map<Integer, List<FlowsheetReading>> syncedRows, final Map<Integer, String> erroredRows) {
        ExternalAccountHelper.syncFlowsheetReadings(_serverUrl, _userId, _linkedId, syncedRows, _wifiOnly, GoogleFitSyncScheduler.joinRowIds(_enabledRows), false, _externalSource,
                syncResults -> finishWithResult(params, erroredRows, syncResults));
    }

    private void onSyncFinished() {
    }

    /**
     * Returns true when the last sync was less than ten minutes ago. For example, if now is 12:30,
     * a sync at 12:25 counts as recent but one at 12:15 does not. A stored time of 0 means no sync
     * has been recorded.
     */
    private boolean isRecentlySynced() {
        long lastSyncedTime = ReadingSyncTask.getLastSyncTime(_linkedId);
        if (lastSyncedTime == 0) {
            return false;
        }
        //a sync within the last 10 minutes counts as recent.
        Calendar lastSyncedCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
        lastSyncedCalendar.add(Calendar.MINUTE, -10);
        Date lastSyncedBoundaryDate = lastSyncedCalendar.getTime();
        Date lastSynced = new Date(lastSyncedTime);
        return lastSyncedBoundaryDate.before(lastSynced);
    }
}
