/*
 * Handles two separate jobs: a static XML request that fetches the organizations allowed to use a
 * named feature, and a singleton that asks the server for the community update status and passes
 * the outcome to CommunityUtil. The organization fetch runs through CustomAsyncTask: the body is
 * built, then posted, and the reply is parsed into OrganizationsResponse before a copy of its list
 * reaches the callback. The update check keeps an in-flight flag and the last token in the
 * singleton. checkForUpdates skips a new request while the flag reads 1, and every outcome,
 * success or failure, ends in CommunityUtil.saveUpdateStatus.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests the community update status from the MyChart server through {@link CommunityWebServiceProvider}
 * and fetches the organizations that have access to a feature.
 */
public final class CommunityUpdateManager {
    /**
     * Receives the organizations fetched by {@link #fetchOrganizations(OrganizationsCallback, String)}.
     */
    public interface OrganizationsCallback {
        // Called when the organizations have been loaded successfully
        void onOrganizationsLoaded(@NonNull List<OrganizationInfo> organizations);
        // Called when loading organizations has failed
        void onOrganizationsFailed();
    }

    /**
     * Fetch the organizations that have access to the given feature.
     * @param callback Optional callback to handle the result of the request
     * @param feature The name of the feature to fetch organizations for
     */
    public static void fetchOrganizations(@Nullable final OrganizationsCallback callback, @NonNull String feature) {
        // Failures reach the callback unless the result is flagged to ignore errors; in that case
        // the callback hears neither success nor failure.
        final CustomAsyncTask asyncTask = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onWebServiceFailed(WebServiceResult result) {
                if (callback != null && !result.isIgnoreErrors()) {
                    // Alert the callback that the request has failed
                    callback.onOrganizationsFailed();
                }
            }

            /**
             * Parses an OrganizationsResponse object from the response string
             * @param response The response to deserialize
             */
            public void parseOrganizations(String response) {
                // The second argument names the root element of the response from which parsing
                // starts.
                OrganizationsResponse orgResponse = XmlUtils.parseObject(response, "GetOrganizationsWithAccessToFeatureResponse", OrganizationsResponse.class);
                if (callback != null) {
                    // Pass a copy of the parsed list
                    callback.onOrganizationsLoaded(new ArrayList<>(orgResponse.getOrganizations()));
                }
            }

            @Override
            public void onWebServiceSucceeded(Object response) {
                // The success payload is taken to be the raw XML string; any other type would fail
                // this cast.
                parseOrganizations((String) response);
            }
        });


        String request;
        try {
            //Set the namespace and build the XML
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            // If building the body throws IOException, nothing is posted, and
            // onOrganizationsFailed runs synchronously on the calling thread.
            request = buildOrganizationsRequest(feature);
            //Post the request
            asyncTask.postForm("getOrganizationsWithAccessToFeature", request, WPUser.getActiveIndex());
        } catch (IOException e) {
            //If we can't build the request for some reason, notify the callback that the request has failed
            if (callback != null) {
                callback.onOrganizationsFailed();
            }
        }
    }

    /**
     * Build the XML for the GetOrganizationsWithAccessToFeature request
     * @param feature The name of the feature to fetch organizations for
     * @throws IOException
     */
    @NonNull
    private static String buildOrganizationsRequest(@NonNull String feature) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        xmlWriter.startDefaultDocument();

        xmlWriter.startTag("GetOrganizationsWithAccessToFeatureRequest");
        {
            // Feature is the only field in the request; the feature name is written as its text
            // content.
            xmlWriter.writeDefaultElementNonNil("Feature", feature);
        }
        xmlWriter.endTag("GetOrganizationsWithAccessToFeatureRequest");

        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Created lazily by getInstance; the in-flight flag and the token live on this one object, so
     * every caller shares them.
     */
    private static CommunityUpdateManager instance;

    /**
     * The state of the update status request. The value 1 means a request is in flight; -1 means no request is running.
     */
    private AtomicInteger updateState = new AtomicInteger(-1);

    /**
     * The token sent with the next update status request; "-1" when none is known.
     */
    private String lastUpdateToken = "-1";

    /**
     * Private constructor to disallow creating instances of this class using the constructor
     */
    private CommunityUpdateManager() {
    }

    /**
     * Gets the single instance of {@link CommunityUpdateManager}
     * @return The {@link CommunityUpdateManager} instance
     */
    public static CommunityUpdateManager getInstance() {
        if (instance == null) {
            instance = new CommunityUpdateManager();
        }
        return instance;
    }

    /**
     * Requests the community update status from the MyChart server.
     * @param context Context for which to check for updates
     */
    public static void checkForUpdates(@NonNull Context context) {
        //Check for updates, but only if an update isn't already in progress
        CommunityUpdateManager instance = CommunityUpdateManager.getInstance();
        // Any state other than 1 lets a new request start, including states other than -1 set
        // through setUpdateState.
        if (instance.updateState.get() != 1) {
            instance.requestUpdateStatus(context);
        }
    }

    /** Whether an update status request is in flight (state 1). */
    public boolean isUpdateInProgress() {
        return updateState.get() == 1;
    }

    /**
     * Sets the current state of update.
     * @param context Context used to reach the shared preferences
     * @param state The state to update to
     */
    public void setUpdateState(@NonNull Context context, int state) {
        updateState.set(state);
        //Clear out all stored update data when the state returns to -1
        if (updateState.get() == -1) {
            // When CommunityUtil reports no preferences name, there is nothing to clear, but the
            // new state has already been stored.
            String prefsKey = CommunityUtil.getUpdatingPrefsName();
            if (prefsKey == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
            // apply commits the cleared preferences asynchronously, so this method returns before
            // the file is written.
            prefs.edit().clear().apply();
        }
    }

    /**
     * Set the value of the last update token.
     * @param lastUpdateToken The value of the last update token
     */
    public void setLastUpdateToken(String lastUpdateToken) {
        // Sent with the next requestUpdateStatus; requestUpdateStatus resets it to "-1" when no
        // patient context is available.
        this.lastUpdateToken = lastUpdateToken;
    }

    /**
     * Performs a request for getCommunityUpdateStatus.
     * The response is passed to {@link CommunityUtil#saveUpdateStatus(Context, GetCommunityUpdateStatusResponse, boolean)},
     * which is called with null if the request fails.
     * @param context The context for which setting the token will apply.
     */
    private void requestUpdateStatus(@NonNull final Context context) {
        // Marked as in flight before any other work, so a checkForUpdates made meanwhile sees 1
        // and does not start a second request.
        updateState.set(1);
        PatientContext pc = ContextProvider.getInstance().getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), WPUser.getCurrentPatient());
        // Without a patient context nothing is sent: saveUpdateStatus records a failure with null,
        // and both the flag and the token return to their idle values so the next check starts
        // fresh.
        if (pc == null) {
            CommunityUtil.saveUpdateStatus(context, null, false);
            updateState.set(-1);
            lastUpdateToken = "-1";
            return;
        }

        // The organization IDs kept by CommunityUtil go out with the request, together with the
        // current token.
        final List orgIds = CommunityUtil.getUpdatingKeys(context);
        // The factory builds the service, the two listeners route its outcome back into this class
        // with the captured context, and run starts it.
        CommunityWebServiceProvider.getFactory()
                .createService(pc, orgIds, lastUpdateToken)
                .setCompleteListener(response -> handleUpdateStatusResponse(context, response))
                .setErrorListener(error -> handleUpdateStatusError(context, error)).run();
    }

    /**
     * A null response is treated like a failure and produces the same null, false call as a
     * service error; only a non-null response is saved with true.
     */
    private static void handleUpdateStatusResponse(@NonNull final Context context, @Nullable GetCommunityUpdateStatusResponse response) {
        if (response != null) {
            CommunityUtil.saveUpdateStatus(context, response, true);
        } else {
            CommunityUtil.saveUpdateStatus(context, null, false);
        }
    }

    /**
     * The exception is not examined; every service error ends in the same failure record.
     */
    private static void handleUpdateStatusError(@NonNull final Context context, @NonNull WebServiceFailedException error) {
        CommunityUtil.saveUpdateStatus(context, null, false);
    }
}
