/*
 * Links, unlinks and looks up an external health-data account on the MyChart server, exchanges a
 * Google auth code for an OAuth token, stores access tokens with a shortened expiry, and uploads
 * flowsheet readings. Each server call builds an XML request body, posts it with CustomAsyncTask
 * and reports back through one of the callback interfaces declared here. Readings sync in groups.
 * syncFlowsheetReadings sets a static pending count, and each group's response stores its result
 * in a shared static map and decrements that count. The group that brings the count to zero hands
 * the map to the SyncCompleteCallback, after which the map is cleared. Because the count and map
 * are static, only one sync should be in flight at a time.
 */
package epic.mychart.android.library.healthlinks;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.RsaKeyStoreHelper;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.ThisDeviceStore;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class ExternalAccountHelper {

    /**
     * Called from onPostExecute, so either method runs on the main thread after the background
     * exchange ends.
     */
    interface ExternalAccountTaskCallback {
        void onTokenReceived(OAuthToken OAuthToken);

        void onTokenFailed();
    }

    /**
     * The link ID is null on an unlink success. The error is null when the server answered with a
     * status other than SUCCESS, and non-null for a transport or request-building failure.
     */
    interface LinkAccountCallback {
        void onRequestSucceeded(String linkID);

        void onRequestFailed(WebServiceResult error);
    }

    /**
     * Callers name the failure handler in three ways; each default hands on to the next, so
     * whichever one a callback writes is reached.
     */
    public interface ExternalAccountInfoCallback {
        void onLoaded();

        default void onLoadFailed(WebServiceResult error) {
            onFailed(error);
        }

        default void onFailed(WebServiceResult error) {
            onFailure(error);
        }

        /**
         * Empty by default, so a callback that overrides none of the three failure methods
         * silently ignores failures.
         */
        default void onFailure(WebServiceResult error) {
        }
    }

    /**
     * The map is keyed by the same group keys passed to syncFlowsheetReadings.
     */
    interface SyncCompleteCallback {
        void onComplete(Map<Integer, FlowsheetReadingsSyncResult> syncResults);
    }

    /**
     * Results of the current sync, keyed by reading-group key; wrapped as a synchronized map so
     * each group's put and the final clear do not interleave.
     */
    private static final Map<Integer, FlowsheetReadingsSyncResult> syncResults = Collections
            .synchronizedMap(new HashMap<Integer, FlowsheetReadingsSyncResult>());
    /**
     * Number of groups still unfinished in the current sync; set once per sync and decremented
     * once per group.
     */
    private static AtomicInteger pendingSyncCount = new AtomicInteger();

    private ExternalAccountHelper() {}

    static Map<Integer, FlowsheetReadingsSyncResult> getSyncResults() {
        return syncResults;
    }

    /**
     * Called by each group's response handler: counts that group as finished and fires the
     * callback if it was the last.
     */
    static void notifySyncComplete(SyncCompleteCallback callback) {
        onSyncItemFinished(callback);
    }

    /**
     * Reads the branded client ID resource, falling back to a fixed literal when the resource is
     * empty.
     */
    public static String getGoogleClientId(Context context) {
        String clientID = context.getString(R.string.Branding_Google_Client_ID);
        if (TextHelper.isEmpty(clientID)) {
            clientID = "YOUR_GOOGLE_CLIENT_ID";
        }

        return clientID;
    }

    /**
     * Same fallback rule as getGoogleClientId, applied to the client secret resource.
     */
    public static String getGoogleClientSecret(Context context) {
        String clientSecret = context.getString(R.string.Branding_Google_Client_Secret);
        if (TextHelper.isEmpty(clientSecret)) {
            clientSecret =  "YOUR_GOOGLE_CLIENT_SECRET";
        }

        return clientSecret;
    }

    /**
     * decrementAndGet makes the last finisher unique. With 3 groups the counts go 2, 1, 0, and
     * only the call that sees 0 gets past this check.
     */
    private static void onSyncItemFinished(SyncCompleteCallback callback) {
        if (pendingSyncCount.decrementAndGet() > 0) {
            return;
        }

        // resultCopy is the shared map itself, not a copy, and it is cleared once onComplete
        // returns, so the callback must copy any results it keeps.
        Map<Integer, FlowsheetReadingsSyncResult> resultCopy = syncResults;
        callback.onComplete(resultCopy);
        resultCopy.clear();
    }

    static void fetchGoogleToken(final Context context, final String source, String authCode, String clientID,
                                 String clientSecret, final ExternalAccountTaskCallback callback) {
        // doInBackground performs the exchange off the main thread, and onPostExecute delivers the
        // outcome back on it.
        new AsyncTask<String, Void, OAuthToken>() {

            @Override
            protected OAuthToken doInBackground(String... params) {
                OAuthToken token = null;

                try {
                    // The params arrive in the order passed to execute: auth code, client ID,
                    // client secret.
                    token = OAuthClient.exchangeAuthCode(params[0], params[1], params[2]);
                } catch (IOException e) {
                    // Both failure kinds leave token null, so the caller sees onTokenFailed either
                    // way; only the logged category differs.
                    HealthSyncLogger.logConnectionFailure(context, e, source);
                } catch (GoogleAuthException | JSONException e) {
                    HealthSyncLogger.logReauthenticationFailure(context, e, source);
                }

                return token;
            }

            @Override
            protected void onPostExecute(OAuthToken oAuthToken) {
                if (oAuthToken == null) {
                    callback.onTokenFailed();
                } else {
                    callback.onTokenReceived(oAuthToken);
                }
            }
        }.execute(authCode, clientID, clientSecret);
    }

    /**
     * callback may be null, and every path checks it before use.
     */
    static void linkExternalAccount(final FlowsheetReadingExternalSource source, final LinkAccountCallback callback) {
        CustomAsyncTask postTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void handleResponse(String response) {
                if (callback == null) {
                    return;
                }

                String linkID = XmlUtils.getElementValue(response, "LinkID");
                String status = XmlUtils.getElementValue(response, "Status");

                // Status is compared case-insensitively. A missing or other status fails with a
                // null error, which sets a server-side refusal apart from a transport error.
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    callback.onRequestSucceeded(linkID);
                } else {
                    callback.onRequestFailed(null);
                }
            }

            @Override
            public void onError(WebServiceResult exception) {
                if (callback != null) {
                    callback.onRequestFailed(exception);
                }
            }
        });
        postTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        String requestContent;
        // A request that cannot be built is reported through onRequestFailed, and nothing is
        // posted.
        try {
            requestContent = buildLinkRequest(source);
        } catch (IOException e) {
            if (callback != null) {
                callback.onRequestFailed(new WebServiceResult(e));
            }

            return;
        }

        postTask.postForm("Flowsheets/ExternalAccount/Link", requestContent, WPUser.getActiveIndex());
    }

    private static String buildLinkRequest(FlowsheetReadingExternalSource source) throws IOException {
        // The root element uses the 2017 namespace, while the Device children below are written in
        // the 2014 namespace.
        XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDefaultDocument();
        xs.startTag("LinkExternalAccountRequest");
        xs.startTag("Device");
        xs.writeElement("ID", ThisDeviceStore.getDeviceId(), CustomAsyncTask.Namespace.MyChart_2014_Service);
        xs.writeElement("Name", ThisDeviceStore.getDeviceName(), CustomAsyncTask.Namespace.MyChart_2014_Service);
        xs.writeElement("Info", ThisDeviceStore.getDeviceModel(), CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Stamped with the moment the request is built, in ISO 8601 format.
        xs.writeElement("LinkedInstantUTC", DateUtil.formatDateWithType(null, new Date(), DateUtil.DateFormatType.ISO_8601), CustomAsyncTask.Namespace.MyChart_2014_Service);
        xs.writeElement("Platform", source.getString(), CustomAsyncTask.Namespace.MyChart_2014_Service);
        xs.endTag("Device");
        xs.endTag("LinkExternalAccountRequest");
        xs.endDocument();

        return xs.toString();
    }

    static void unlinkExternalAccount(final String oAuthToken, final FlowsheetReadingExternalSource source,
                                      final LinkAccountCallback callback) {
        // With no active user (index -1) this returns at once, without posting and without calling
        // the callback.
        if (WPUser.getActiveIndex() == -1) {
            return;
        }

        CustomAsyncTask postTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void handleResponse(String response) {
                if (callback == null) {
                    return;
                }

                String status = XmlUtils.getElementValue(response, "Status");
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    // An unlink success carries no link ID, so null is passed.
                    callback.onRequestSucceeded(null);
                } else {
                    callback.onRequestFailed(null);
                }
            }

            @Override
            public void onError(WebServiceResult exception) {
                if (callback != null) {
                    callback.onRequestFailed(exception);
                }
            }
        });
        postTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        String requestContent;
        try {
            requestContent = buildUnlinkRequest(oAuthToken, source);
        } catch (IOException e) {
            if (callback != null) {
                callback.onRequestFailed(new WebServiceResult(e));
            }

            return;
        }

        postTask.postForm("Flowsheets/ExternalAccount/Unlink", requestContent, WPUser.getActiveIndex());
    }

    private static String buildUnlinkRequest(String oAuthToken, FlowsheetReadingExternalSource source) throws IOException {
        XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDefaultDocument();
        xs.startTag("UnlinkExternalAccountRequest");
        // The token passed in is sent as the DeviceID element.
        xs.writeDefaultElementNonNil("DeviceID", oAuthToken);
        xs.writeDefaultElementNonNil("DevicePlatform", source.getString());
        xs.endTag("UnlinkExternalAccountRequest");
        xs.endDocument();

        return xs.toString();
    }

    /**
     * Unlike link and unlink, this method uses callback without null checks, so callback must be
     * non-null.
     */
    public static void loadExternalAccountInfo(String oAuthToken, final FlowsheetReadingExternalSource source,
                                               final ExternalAccountInfoCallback callback) {
        CustomAsyncTask fetchTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void handleResponse(String response) {
                String status = XmlUtils.getElementValue(response, "Status");
                if ("SUCCESS".equalsIgnoreCase(status)) {
                    // The info is filled from the ExternalInfo element and installed as the shared
                    // instance before onLoaded, so the listener can read it.
                    ExternalAccountInfo info = new ExternalAccountInfo(source);
                    XmlUtils.fillFromXml(response, "ExternalInfo", info);
                    ExternalAccountInfo.setInstance(info);
                    callback.onLoaded();
                } else {
                    callback.onLoadFailed(null);
                }
            }

            @Override
            public void onError(WebServiceResult exception) {
                callback.onLoadFailed(exception);
            }
        });
        fetchTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        String requestContent;
        try {
            requestContent = buildInfoRequest(oAuthToken, source);
        } catch (IOException e) {
            callback.onLoadFailed(new WebServiceResult(e));

            return;
        }

        fetchTask.postForm("Flowsheets/ExternalAccount/Info", requestContent, WPUser.getActiveIndex());
    }

    private static String buildInfoRequest(String oAuthToken, FlowsheetReadingExternalSource source) throws IOException {
        XmlWriter xs = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xs.startDefaultDocument();
        xs.startTag("LoadExternalAccountInfoRequest");
        xs.writeDefaultElementNonNil("DeviceID", ThisDeviceStore.getDeviceId());
        // A blank or null token becomes an empty string, so the LinkID element is still written.
        xs.writeDefaultElementNonNil("LinkID", StringUtils.isBlank(oAuthToken) ? "" : oAuthToken);
        xs.writeDefaultElementNonNil("DevicePlatform", source.getString());
        xs.endTag("LoadExternalAccountInfoRequest");
        xs.endDocument();

        return xs.toString();
    }

    public static void storeTokenWithExpiry(String externalID, String accessToken, long expires) {
        // A blank token returns without saving anything.
        if (StringUtils.isBlank(accessToken)) {
            return;
        }

        long nowMillis = Calendar.getInstance().getTimeInMillis();
        // For example, with expires = 3600 the stored expiry is nowMillis + 2,880,000, which is 48
        // minutes from now.
        long expiresTime = nowMillis + (expires * 800); // 20% shorter than the full lifetime in milliseconds

        RsaKeyStoreHelper.createKeyPair("MyChart_TokenKey", false);
        // Stored as "<token>&&&<expiry millis>"
        String entry = accessToken + "&&&" + expiresTime;
        ThisDeviceStore.saveAccessToken(externalID, entry);
    }

    /** Sends the reading data to MyChart, one request per map entry.
     * @param patientID the patient identifier passed along with each request.
     * @param authToken the authentication token passed along with each request.
     * @param linkID the identifier for the external source being connected to this Epic instance.
     * @param enabledRows readings grouped by key; each group is sent in its own request.
     * @param useWifi specifies whether the network type is reported as WiFi only.
     * @param enabledRowsText value reported as the "EnabledRows" metadata of each reading.
     * @param isManualSync specifies whether the sync is the result of manual invocation by the user, or is the standard background sync.
     *
     */
    static void syncFlowsheetReadings(final String patientID, final String authToken,
                                      final String linkID, Map<Integer, List<FlowsheetReading>> enabledRows, final boolean useWifi,
                                      final String enabledRowsText, final boolean isManualSync, final FlowsheetReadingExternalSource sourceCode,
                                      final SyncCompleteCallback callback) {
        // The count is set before any request is posted, so a fast response cannot reach zero
        // early. An empty map sets it to 0, the loop never runs, and the callback is never called.
        pendingSyncCount.set(enabledRows.keySet().size());

        for (final Integer key : enabledRows.keySet()) {
            List<FlowsheetReading> readings = enabledRows.get(key);
            // Each map entry becomes its own request, so one group's failure does not affect the
            // others.
            FlowsheetReadingsRequest reading = new FlowsheetReadingsRequest(linkID, readings, useWifi, enabledRowsText, isManualSync, sourceCode);

            String payload = "";
            try {
                payload = reading.toRequestXml();
            } catch (IOException e) {
                // A group that fails to serialize is counted as finished but leaves no result
                // entry. If it is the last pending group, the callback runs.
                onSyncItemFinished(callback);
                continue;
            }

            // A blank payload, from toRequestXml returning "" for no link ID or no readings,
            // sends nothing and is counted as finished.
            if (StringUtils.isBlank(payload)) {
                onSyncItemFinished(callback);
                continue;
            }

            CustomAsyncTask postTask = new CustomAsyncTask(new ResponseCallback<String>() {
                @Override
                public void handleResponse(String response) {
                    // An empty or blank response counts as SUCCESS. Otherwise the Status text is
                    // upper-cased with US rules before mapping.
                    FlowsheetReadingsSyncResult syncResult = FlowsheetReadingsSyncResult.SUCCESS;
                    if (!StringUtils.isBlank(response)) {
                        String statusString = TextHelper.toUpperUS(XmlUtils.getElementValue(response, "Status"));
                        syncResult = FlowsheetReadingsSyncResult.toSyncResult(statusString);
                    }

                    // The result is stored before notifying, so it is in the map the callback
                    // receives if this is the last group.
                    getSyncResults().put(key, syncResult);

                    notifySyncComplete(callback);
                }

                @Override
                public void onError(WebServiceResult exception) {
                    FlowsheetReadingsSyncResult syncResult = FlowsheetReadingsSyncResult.FAILURE;
                    // TIMEOUT only when the wrapped exception is a SocketTimeoutException; a null
                    // result or any other cause stays FAILURE.
                    if ((exception != null) && (exception.getException() instanceof SocketTimeoutException)) {
                        syncResult = FlowsheetReadingsSyncResult.TIMEOUT;
                    }

                    getSyncResults().put(key, syncResult);

                    notifySyncComplete(callback);
                }
            });
            postTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
            // Unlike the account calls, each group is posted with explicit patient ID and auth
            // token under the 2014 namespace.
            postTask.postBackground(patientID, authToken, "Flowsheets/AddExternalReadings", payload);
        }
    }
}
