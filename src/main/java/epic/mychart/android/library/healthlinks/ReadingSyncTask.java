/*
 * Collects health readings for one user on a background thread and reports them on the main thread
 * through a SyncCallback. The Health Connect branch delegates fetching to HealthConnectUtils and
 * then adds combined blood-pressure values. The Google Fit branch gets an access token, either
 * cached or refreshed, and fetches each data source once. It parses the returned JSON points into
 * readings, sums aggregate points by day, and splits or joins blood-pressure values. Page tokens
 * gathered during the run are kept in nextPageTokens and handed to the callback with the readings.
 * The newest reading time per field is saved as a temporary preference, and the caller must commit
 * it later with commitLastReading.
 */
package epic.mychart.android.library.healthlinks;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SystemPreferences;
import epic.mychart.android.library.utilities.ThisDeviceStore;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task that syncs readings from Google Fit or Health Connect
 */
public class ReadingSyncTask extends AsyncTask<Void, Void, Map<Integer, List<FlowsheetReading>>>
{
    private final String patientId;
    private final String userKey;
    private final String refreshToken;
    private final String clientId;
    private final String clientSecret;
    @NonNull
    private final WeakReference<Context> contextRef;
    private final int daysToSync;
    private final int[] fieldTypes;
    /**
     * Copied from the caller's map in the constructor; each value is cast to String and passed to
     * HealthConnectMapper.resolveUnit to choose a unit for that field type.
     */
    @NonNull private final Map tokensByType = new HashMap<>();
    private final Network network;
    /**
     * Chooses the branch taken in collectReadings and is stamped on every combined blood-pressure
     * reading.
     */
    private FlowsheetReadingExternalSource source;

    /**
     * Set only when the source is HEALTH_CONNECT; if it is null on that branch, collectReadings
     * returns null, which is reported as a failure.
     */
    @Nullable private androidx.health.connect.client.HealthConnectClient healthConnectClient;

    /**
     * Filled during fetching, on the Google Fit branch by fetchReadings and on the Health Connect
     * branch by HealthConnectUtils.fetchReadings, and passed to onReadingsSynced only when
     * readings were found.
     */
    private final HashMap nextPageTokens = new HashMap();

    private final SyncCallback callback;

    /**
     * deliverResult calls exactly one method: onSyncComplete(false) for a null result,
     * onSyncComplete(true) for an empty map, and onReadingsSynced otherwise.
     */
    interface SyncCallback
    {
        void onSyncComplete(boolean noData);

        void onReadingsSynced(Map<Integer, List<FlowsheetReading>> readings, Map<Integer, String> pageTokens);
    }

    static void setLastSyncTime(@NonNull String userKey, long time) {
        SystemPreferences.putLong(lastSyncKey(userKey), time);
    }

    static long getLastSyncTime(@NonNull String userKey) {
        // Returns 0 if no sync time has been saved for this user.
        return SystemPreferences.getLong(lastSyncKey(userKey), 0);
    }

    static void setLastReading(@NonNull String userKey, int fieldType, long lastReadingTime) {
        SystemPreferences.putLong(lastReadingKey(userKey, fieldType), lastReadingTime);
    }

    static long getLastReading(@NonNull String userKey, int fieldType) {
        return SystemPreferences.getLong(lastReadingKey(userKey, fieldType), 0);
    }

    static void setTempLastReading(@NonNull String userKey, int fieldType, long time) {
        SystemPreferences.putLong(tempLastReadingKey(userKey, fieldType), time);
    }

    static long getTempLastReading(@NonNull String userKey, int fieldType) {
        return SystemPreferences.getLong(tempLastReadingKey(userKey, fieldType), 0);
    }

    /**
     * Keeps the larger of the committed and temporary times, so the committed time never moves
     * backward; for example, committed 1000 and temporary 900 leaves 1000.
     */
    static void commitLastReading(@NonNull String userKey, int fieldType) {
        long lastReading = getLastReading(userKey, fieldType);
        long tempLastReading = getTempLastReading(userKey, fieldType);
        setLastReading(userKey, fieldType, Math.max(lastReading, tempLastReading));
    }

    static void clearTempLastReading(@NonNull String userKey, int fieldType) {
        // Once the key is removed, getTempLastReading returns 0, which commitLastReading then
        // ignores through Math.max.
        SystemPreferences.remove(tempLastReadingKey(userKey, fieldType));
    }

    /**
     * Schedules sync of Health Connect data
     */
    public static void runHealthConnectSync(@NonNull Context context, @NonNull String patientId, @NonNull String userId,
            int daysToSync, int[] fieldTypes, @NonNull Map tokensByType, Network network, SyncCallback callback) {
        // The OAuth arguments are null because only the Google Fit branch reads them.
        new ReadingSyncTask(context, patientId, userId, null, null, null, daysToSync, fieldTypes, 
                tokensByType, network, FlowsheetReadingExternalSource.HEALTH_CONNECT, callback).execute();
    }

    /**
     * Schedules sync of Google Fit data
     */
    public static void runGoogleFitSync(@NonNull Context context, @NonNull String patientId, @NonNull String userId,
            @NonNull String refreshToken, @NonNull String clientId, @NonNull String clientSecret, int daysToSync,
            int[] fieldTypes, @NonNull Map tokensByType, Network network, SyncCallback callback) {
        new ReadingSyncTask(context, patientId, userId, refreshToken, clientId, clientSecret, daysToSync, fieldTypes,
                tokensByType, network, FlowsheetReadingExternalSource.GOOGLE_FIT, callback).execute();
    }

    ReadingSyncTask(Context context, @NonNull String patientId, @NonNull String userKey,
            @Nullable String refreshToken, @Nullable String clientId, @Nullable String clientSecret, int daysToSync,
            int[] fieldTypes, @NonNull Map tokensByType, Network network, FlowsheetReadingExternalSource source,
            SyncCallback callback)
    {
        this.contextRef = new WeakReference<>(context);
        this.patientId = patientId;
        this.userKey = userKey;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.daysToSync = daysToSync;
        this.fieldTypes = fieldTypes;
        // Entries are copied into the task's own map, so later changes to the caller's map do not
        // affect this task.
        this.tokensByType.clear();
        this.tokensByType.putAll(tokensByType);
        this.network = network;
        this.source = source;
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            healthConnectClient = androidx.health.connect.client.HealthConnectClient.getOrCreate(context);
        }
        nextPageTokens.clear();

        this.callback = callback;

        // Done in the constructor, before execute runs, because collectReadings and fetchReadings
        // read and write preferences on the worker thread.
        SystemPreferences.initialize(context);
    }

    /**
     * Synchronously fetches a set of flowsheet readings from Health Connect or Google Fit
     */
    protected Map<Integer, List<FlowsheetReading>> collectReadings(Void... params) {
        // A null return makes deliverResult report onSyncComplete(false).
        if (StringUtils.isBlank(userKey) || fieldTypes == null || fieldTypes.length == 0) {
            return null;
        }

        // If we are syncing blood pressure, the systolic and diastolic readings are also combined into one value
        Set<Integer> typesSet = Arrays.stream(fieldTypes).boxed().collect(Collectors.toSet());
        // Blood-pressure combining is done only when all three IDs were requested: 32105 for the
        // combined value, 32007 for systolic and 32008 for diastolic.
        boolean isSyncingBP = typesSet.contains(32105) && typesSet.contains(32007) && typesSet.contains(32008);

        int[] finalFieldTypes = TrackMyHealthUtils.dedupeFlowsheetIds(fieldTypes);

        // Get readings from Google Fit or Health Connect depending on which type of account this is
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            if (healthConnectClient == null) {
                return null;
            }

            Map<Integer, List<FlowsheetReading>> readingsByType =
                    HealthConnectUtils.fetchReadings(contextRef.get(), patientId, userKey, daysToSync, finalFieldTypes,
                    tokensByType, healthConnectClient, nextPageTokens);

            // analytics for logic: All data for all fields was synced successfully but no data was fetched
            if (readingsByType.isEmpty()) {
                // The empty map is still returned, so deliverResult reports onSyncComplete(true).
                HealthSyncLogger.logSuccessNoData(contextRef.get(), patientId);
            } else if (isSyncingBP) {
                // link systolic and diastolic into a single value
                List<FlowsheetReading> systolicReadings = readingsByType.get(32007);
                List<FlowsheetReading> diastolicReadings = readingsByType.get(32008);

                ArrayList<FlowsheetReading> readings = new ArrayList<>();
                if (systolicReadings != null && diastolicReadings != null) {
                    // Systolic and diastolic entries are paired by their index in the two lists.
                    for (int i = 0; i < systolicReadings.size(); i++) {
                        FlowsheetReading systolicReading = systolicReadings.get(i);
                        FlowsheetReading diastolicReading = diastolicReadings.get(i);

                        readings.add(combineReadings(systolicReading, diastolicReading));
                    }
                }

                // The combined list is stored under 32105 only when at least one pair was formed.
                if (!readings.isEmpty()) {
                    readingsByType.put(32105, readings);
                }
            }

            return readingsByType;
        }

        // Google Fit code below
        if (StringUtils.isBlank(refreshToken)) {
            // Google Fit cannot get an access token without a refresh token, so the sync ends as a
            // failure.
            return null;
        }

        Map<Integer, List<FlowsheetReading>> readingsByType = new HashMap<>();
        boolean noData = true;

        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        // Moves the window start back by daysToSync calendar days at the same time of day; for
        // example, 7 gives a start seven days before now.
        cal.add(Calendar.DAY_OF_MONTH, -daysToSync);
        Date previousTime = cal.getTime();

        // Fields with no saved token are missing from the map, so fetchReadings receives null and
        // treats it as blank.
        Map<Integer, String> pageTokens = PageTokenStore.loadPageTokens(userKey, finalFieldTypes);
        Set<String> fetchedAccounts = new HashSet<>();
        for (int fieldType : finalFieldTypes) {
            String dataSourceId = HealthConnectMapper.getDataSourceId(fieldType);
            // When several field types map to the same data source id, only the first one in
            // finalFieldTypes is fetched.
            if (fetchedAccounts.contains(dataSourceId)) {
                continue;
            }

            fetchedAccounts.add(dataSourceId);
            try {
                List<FlowsheetReading> readings = fetchReadings(previousTime, currentTime, fieldType, pageTokens.get(fieldType));
                if (readings.isEmpty()) {
                    // An empty result skips the noData update at the end of the loop body.
                    continue;
                }
                if (fieldType == 32007 && isSyncingBP) {
                    // we are syncing BP, link systolic and diastolic into single values
                    ArrayList<FlowsheetReading> linkedReadings = new ArrayList<>();
                    // fetchReadings adds each systolic reading immediately followed by its
                    // diastolic reading, so the pairs are (i, i+1); the bound stops before a
                    // trailing odd entry, for example, five entries give pairs (0,1) and (2,3) and
                    // entry 4 is dropped.
                    for (int i = 0; i < readings.size() - 1; i += 2) {
                        linkedReadings.add(combineReadings(readings.get(i), readings.get(i + 1)));
                    }

                    if (!linkedReadings.isEmpty()) {
                        // use Epic field type for linked value
                        readingsByType.put(32105, linkedReadings);
                    }
                }

                // The alternating systolic and diastolic list is also kept under 32007, next to
                // the linked values.
                readingsByType.put(fieldType, readings);
            } catch (IOException e) {
                HealthSyncLogger.logConnectionFailure(contextRef.get(), e, patientId);
                // A connection failure stops the whole sync, and the readings of the fields
                // already fetched are dropped.
                return null;
            } catch (IllegalStateException | JSONException exception) {
                // Parse errors and missing tokens or keys are logged for this field only, and the
                // loop moves on to the next field.
                HealthSyncLogger.logSyncError(contextRef.get(), fieldType, exception, patientId);
            }
            // Reached after either a non-empty fetch or a logged error, so only fields that all
            // returned empty leave noData true.
            noData = false;
        }

        // analytics for Google Fit logic: All data for all fields was synced successfully but no points for any field
        if (noData) {
            HealthSyncLogger.logSuccessNoData(contextRef.get(), patientId);
        }

        return readingsByType;
    }

    /**
     * Runs on the main thread.  Reports back to the caller
     */
    protected void deliverResult(Map<Integer, List<FlowsheetReading>> readingsByType)
    {
        if (readingsByType == null) {
            // A null map means a failure or an unmet precondition in collectReadings.
            callback.onSyncComplete(false);
        }
        else if (readingsByType.isEmpty()) {
            callback.onSyncComplete(true);
        }
        else {
            callback.onReadingsSynced(readingsByType, nextPageTokens);
        }
    }

    @Override
    protected Map<Integer, List<FlowsheetReading>> doInBackground(Void[] voids) {
        // Runs on a worker thread; the network and preference work in collectReadings must not run
        // on the main thread.
        return collectReadings(voids);
    }

    @Override
    protected void onPostExecute(Map<Integer, List<FlowsheetReading>> readingsByType) {
        // AsyncTask calls this on the main thread with the value returned by doInBackground.
        deliverResult(readingsByType);
    }

    @NonNull
    private FlowsheetReading combineReadings(@NonNull FlowsheetReading systolicReading,
            @NonNull FlowsheetReading diastolicReading) {

        FlowsheetReading combinedReading = new FlowsheetReading();
        combinedReading.setExternalSource(source);
        combinedReading.setTypeCode(32105);
        // The combined value takes its time from the systolic reading.
        combinedReading.setTakenTime(systolicReading.getTakenTime());
        combinedReading.setValueType(FlowsheetRowValueType.STRING);
        // Stored as a string because one numeric field cannot hold both numbers.
        combinedReading.setStringValue(TrackMyHealthUtils.formatValuePair(
                systolicReading.getNumericValue(), diastolicReading.getNumericValue()));
        combinedReading.setUnit(FlowsheetReadingUnit.MillimetersOfMercury);
        return combinedReading;
    }

    @Nullable
    private String getAccessToken() throws IOException {
        String accessToken = "";
        // The stored value has the form token&&&expiryMillis; for example, "abc&&&5000" is used
        // while the current time is at most 5000.
        String storedValue = ThisDeviceStore.getAccessToken(userKey);
        if (!StringUtils.isBlank(storedValue)) {
            String[] parts = storedValue.split("&&&");
            // Any value that does not split into exactly two parts is ignored, and a new token is
            // requested.
            if (parts.length == 2) {
                try {
                    Calendar now = Calendar.getInstance();
                    long expTime = Long.parseLong(parts[1]);
                    if (now.getTimeInMillis() <= expTime) {
                        accessToken = parts[0];
                    }
                } catch (NumberFormatException e) {
                    // An unparsable expiry is logged, and the code falls through to the refresh
                    // below.
                    Log.e("MyChartError", e.toString());
                }
            }
        }

        if (StringUtils.isBlank(accessToken)) {
            OAuthToken token;
            try {
                // IOException is not caught here; it reaches collectReadings and aborts the sync.
                token = OAuthClient.refreshAccessToken(clientId, clientSecret, refreshToken, network);
            } catch (GoogleAuthException | JSONException e) {
                HealthSyncLogger.logReauthenticationFailure(contextRef.get(), e, patientId);
                // A null return makes fetchReadings throw IllegalStateException, which
                // collectReadings logs for that field.
                return null;
            }
            accessToken = token.getAccessToken();
            // Only a non-blank token with a positive lifetime is cached for later calls.
            if (!StringUtils.isBlank(accessToken) && token.getExpiresIn() > 0) {
                // store the access token
                try {
                    ExternalAccountHelper.storeTokenWithExpiry(userKey, accessToken, token.getExpiresIn());
                } catch (Exception e) {
                    // A failed write is logged, but the fresh token is still returned and used.
                    HealthSyncLogger.logAccessTokenWriteFailure(contextRef.get());
                }
            } else {
                IllegalStateException emptyTokenException = new IllegalStateException("Received blank access token");
                // The blank token is still returned, and fetchReadings then rejects it.
                HealthSyncLogger.logReauthenticationFailure(contextRef.get(), emptyTokenException, patientId);
            }
        }
        return accessToken;
    }

    private List<FlowsheetReading> fetchReadings(Date startTime, Date endTime, int fieldType, String nextPageToken)
            throws IOException, JSONException
    {
        List<FlowsheetReading> readings = new ArrayList<>();
        GoogleFitValueType valueType = HealthConnectMapper.getValueType(fieldType);
        if (valueType == null) {
            // Thrown before any network call; collectReadings logs it as a sync error for this
            // field.
            throw new IllegalStateException("Google Fit Value type is null");
        }
        String accessToken = getAccessToken();
        if (StringUtils.isBlank(accessToken)) {
            throw new IllegalStateException("Access token null or empty");
        }

        if (StringUtils.isBlank(nextPageToken)) {
            // No page token was saved for this field, so the current time is kept as the next page token
            String nextTimeAsString = PageTokenStore.currentSyncTimestamp();
            // Without a saved token, the minute-precision current time becomes the next page
            // token; putIfAbsent keeps a value set earlier, and a nextPageToken in the response
            // later replaces it.
            nextPageTokens.putIfAbsent(fieldType, nextTimeAsString);
        }

        // Determines if we should report a failure.  True if, on the prior sync,
        // we also encountered an authentication error.
        String fieldID = userKey + fieldType + "RandomFail";
        String jsonString;
        try {
            jsonString = OAuthClient.fetchDataSet(accessToken, startTime, endTime, fieldType, nextPageToken, network);
        } catch (GoogleAuthException e) {
            boolean shouldReportFailure = SystemPreferences.getBoolean(fieldID, false);

            // Two failures in a row clear the flag and are logged as a reauthentication failure; a
            // single failure only sets the flag, and either way the blank response below ends this
            // field.
            if (shouldReportFailure) {
                // The last sync also encountered an authentication error,
                // so treat this as though the refresh token is bad.
                SystemPreferences.putBoolean(fieldID, false);
                HealthSyncLogger.logReauthenticationFailure(contextRef.get(), e, patientId);
            } else {
                // This is (presumably) the first time we've encountered an authentication
                // error, so just store the fact that we did (in hopes that it recovers by
                // next sync.)
                SystemPreferences.putBoolean(fieldID, true);
                HealthSyncLogger.logInitialFailure(contextRef.get(), e, patientId);
            }
            jsonString = "";
        }

        if (StringUtils.isBlank(jsonString)) {
            // Also reached when fetchDataSet returns "" for a blank token or a field type with no
            // URL.
            throw new IllegalStateException("jsonString response is null");
        }
        // A successful response resets the flag, so it tracks only consecutive failures.
        SystemPreferences.putBoolean(fieldID, false);

        boolean isAggregate = HealthConnectMapper.hasAggregateMetric(fieldType);
        boolean isSyncingBP = fieldType == 32007;
        boolean isCombinedBP = fieldType == 32105;
        // Starts from the committed time, so the temporary time written at the end is never below
        // it.
        long latestReadingTime = ReadingSyncTask.getLastReading(userKey, fieldType);

        JSONObject json = new JSONObject(jsonString);

        if (json.has("nextPageToken")) {
            String token = json.getString("nextPageToken");
            if (!StringUtils.isBlank(token)) {
                nextPageTokens.put(fieldType, token);
            }
        }

        int numberOfPoints = 0;
        JSONArray points = null;
        if (json.has("point")) {
            points = json.getJSONArray("point");
            numberOfPoints = points.length();
        } else if (json.has("insertedDataPoint")) {
            points = json.getJSONArray("insertedDataPoint");
            numberOfPoints = points.length();
        }
        if (points == null) {
            // The response must contain either a point array or an insertedDataPoint array.
            throw new IllegalStateException("expected Json keys not found");
        }

        FlowsheetReading aggregateReading = null;
        long totalStartTime = Long.MAX_VALUE;
        // These stay at their sentinel values unless a point is deferred below; totalEndTime > 0
        // then marks that a re-fetch is needed.
        long totalEndTime = 0;

        for (int i = 0; i < numberOfPoints; i++) {
            JSONObject point = points.getJSONObject(i);

            String issuedDate = point.getString("endTimeNanos");
            // Values of six digits or fewer are skipped, because removing six digits would leave
            // nothing to parse.
            if (issuedDate.length() <= 6) {
                continue;
            }

            // Dropping the last six digits converts nanoseconds to milliseconds; for example,
            // "123456789" becomes 123.
            long readingTime = Long.parseLong(issuedDate.substring(0, issuedDate.length() - 6));
            // Points before the window are skipped and do not advance latestReadingTime.
            if (readingTime < startTime.getTime()) {
                // we are not interested in the data if it was before assigned sync period
                continue;
            }
            latestReadingTime = Math.max(latestReadingTime, readingTime);

            // For an aggregate field fetched with a page token, points only widen the time span;
            // they are not turned into readings but are fetched again below by whole days.
            if (isAggregate && !StringUtils.isBlank(nextPageToken)) {
                totalStartTime = Math.min(totalStartTime, readingTime);
                totalEndTime = Math.max(totalEndTime, readingTime);
                continue;
            }

            JSONArray values = point.getJSONArray("value");
            if (values.length() > 0) {
                // The first value holds the main number; for blood pressure, index 1 holds the
                // diastolic number.
                JSONObject value = values.getJSONObject(0);
                String originDataSourceId = point.getString("originDataSourceId");
                FlowsheetReading reading = new FlowsheetReading(fieldType, readingTime, originDataSourceId,
                        isAggregate, FlowsheetReadingExternalSource.GOOGLE_FIT);
                FlowsheetReadingUnit unit = HealthConnectMapper.resolveUnit(fieldType, (String)tokensByType.get(fieldType),
                        FlowsheetReadingExternalSource.GOOGLE_FIT);
                if (valueType == GoogleFitValueType.INTEGER_VALUE) {
                    int val = value.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                    // The converted value is cast to int, so any fraction is truncated.
                    int convertedValue = (int) HealthConnectMapper.convertValue(fieldType, val, unit);

                    reading.setNumericValue(convertedValue);
                    reading.setUnit(unit);

                    // A reading on the same day as the last added reading is summed into it; for
                    // example, points of 100, 200 and 50 on one day give a single reading of 350,
                    // and a point on a new day starts a new reading.
                    if (isAggregate && aggregateReading != null && isSameTimeWindow(aggregateReading, reading)) {
                        aggregateReading.setNumericValue(aggregateReading.getNumericValue() + reading.getNumericValue());
                    } else {
                        readings.add(reading);
                        aggregateReading = reading;
                    }
                } else if (valueType == GoogleFitValueType.FLOAT_POINT_VALUE) {
                    double val = value.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                    double convertedVal = HealthConnectMapper.convertValue(fieldType, val, unit);

                    reading.setNumericValue(convertedVal);
                    reading.setUnit(unit);

                    if (isAggregate && aggregateReading != null && isSameTimeWindow(aggregateReading, reading)) {
                        aggregateReading.setNumericValue(aggregateReading.getNumericValue() + reading.getNumericValue());
                    } else {
                        readings.add(reading);
                        aggregateReading = reading;
                    }

                    if (isSyncingBP || isCombinedBP) {
                        // Both 32007 and 32105 read a second value at index 1.
                        double diastolicValue = values.getJSONObject(1).getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                        // The diastolic value is converted as 32008 but uses the unit resolved for
                        // the current field type.
                        double convertedDiastolicValue = HealthConnectMapper.convertValue(
                                32008, diastolicValue, unit);

                        if (isSyncingBP) {
                            // add secondary reading
                            FlowsheetReading diastolicReading = new FlowsheetReading(
                                    32008, readingTime, originDataSourceId,
                                    false, FlowsheetReadingExternalSource.GOOGLE_FIT);

                            diastolicReading.setNumericValue(convertedDiastolicValue);
                            diastolicReading.setUnit(unit);
                            // Added right after its systolic reading, which keeps the alternating
                            // order that collectReadings relies on when pairing.
                            readings.add(diastolicReading);
                        } else {
                            // convert to linked BP value and store as a string
                            reading.setValueType(FlowsheetRowValueType.STRING);
                            // For 32105, a single reading carries both numbers as a formatted
                            // string.
                            reading.setStringValue(
                                    TrackMyHealthUtils.formatValuePair(convertedVal, convertedDiastolicValue));
                        }
                    }
                }
            }
        }

        // if this is an aggregate, next page token exists, and we have some range then we have more data that needs to be synced
        if (isAggregate && totalEndTime > 0) {
            // The re-fetch covers whole days from the earliest to the latest deferred point; its
            // blank page token makes points be processed directly, so the recursion goes only one
            // level deep.
            readings.addAll(fetchReadings(DateUtil.getStartOfDay(new Date(totalStartTime)),
                    DateUtil.getEndOfDay(new Date(totalEndTime)), fieldType, ""));
        }

        // save temporary last reading time for data type, not official until upload of data is successful
        setTempLastReading(userKey, fieldType, latestReadingTime);

        return readings;
    }

    private boolean isSameTimeWindow(FlowsheetReading r1, FlowsheetReading r2) {
        // Aggregate readings are summed per calendar day as decided by DateUtil.isSameDay.
        return DateUtil.isSameDay(r1.getTakenTime(), r2.getTakenTime());
    }

    private static String lastSyncKey(@NonNull String userId) {
        return "Last Sync" + userId;
    }

    private static String lastReadingKey(@NonNull String userId, int fieldType) {
        // Built by plain concatenation; for example, user "u1" and field 32007 give "Last
        // Readingu132007".
        return "Last Reading" + userId + fieldType;
    }

    private static String tempLastReadingKey(@NonNull String userId, int fieldType) {
        return "Temporary Last Reading" + userId + fieldType;
    }
}
