/*
 * Defines how preference fetch and save requests are created, plus a helper that runs them for the
 * current user. refreshPersonalPreferences proceeds only when the organization supports
 * PATIENT_ACCESS_UPDATES. It fetches preferences, merges them into the user's people, and sends a
 * broadcast only if something changed. savePreferences reports every outcome through SaveCallback:
 * a missing context, a missing request, a null or unsuccessful response, and a web-service error
 * all become onFailure.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.List;

public interface PreferencesService {

    @Nullable
    IWebService createGetRequest(@Nullable UserContext userContext);

    @Nullable
    IWebService createSaveRequest(
            @Nullable UserContext userContext,
            @NonNull List<UpdatedPreferences> updatedPreferencesList
    );

    interface SaveCallback {
        void onSuccess();
        void onFailure();
    }

    class PreferencesServiceHelper {

        /**
         * Returns silently without a user context or when the feature is unavailable, and no
         * caller is notified either way.
         */
        public static void refreshPersonalPreferences(@NonNull Context context) {
            final UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance,
                    WPUser.getCurrentUser());
            if (userContext == null || userContext.getOrganization() == null || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
                return;
            }

            IWebService request = PersonalWebServices.getServiceFactory().createGetRequest(userContext);
            if (request == null) {
                return;
            }

            // Only completion is handled here, and the result is cast to
            // GetPersonalPreferencesResponse.
            request.setOnCompleteListener((data) -> onPreferencesFetched(userContext, context, (GetPersonalPreferencesResponse) data));
            request.run();
        }

        private static void onPreferencesFetched(UserContext userContext, @NonNull Context context, @Nullable GetPersonalPreferencesResponse response) {
            if (response == null || response.getPreferences() == null || response.getPreferences() == null) {
                return;
            }

            List<IPEPerson> personList = userContext.getPersonList();
            // The broadcast goes out only when applyPreferenceUpdates reports that at least one
            // nickname or color differed.
            if (personList != null && UpdatedPreferences.applyPreferenceUpdates(context, response.getPreferences(), personList)) {
                BroadcastManager.sendBroadcast(context, "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
            }
        }

        /**
         * The callback is invoked without a null check, so it must be non-null.
         */
        public static void savePreferences(List<UpdatedPreferences> updates, SaveCallback callback) {
            UserContext userContext = ContextProvider.get().getUserContext(WebServer.instance,
                    WPUser.getCurrentUser());
            if (userContext == null) {
                callback.onFailure();
                return;
            }

            IWebService service = PersonalWebServices.getServiceFactory().createSaveRequest(userContext, updates);
            if (service == null) {
                callback.onFailure();
                return;
            }

            service.setOnCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object _data) {
                    SavePersonalPreferencesResponse response = (SavePersonalPreferencesResponse)_data;
                    if (response == null) {
                        callback.onFailure();
                        return;
                    }
                    // Only a non-null response whose isSuccessful is true reaches onSuccess.
                    if (response.isSuccessful()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });

            service.setOnErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    callback.onFailure();
                }
            });

            service.run();
        }
    }
}
