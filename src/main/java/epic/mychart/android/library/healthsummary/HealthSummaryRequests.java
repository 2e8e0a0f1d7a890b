package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.screenings.ScreeningsService;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Class with static methods for communicating with health summary services.
 */
public final class HealthSummaryRequests {
    /**
     * Holds only static request methods, so the private constructor keeps it from being
     * instantiated.
     */
    private HealthSummaryRequests() {}

    //////////////////////////////////////////////////////////////////////////////////
    // Allergies Web Service (ClinicalInfo/allergies) Methods
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Builds the GetAllergiesRequest for the allergies web service.
     *
     * @return A String containing the request's XML.
     */
    private static String buildAllergiesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        // Create the writer to construct the XML.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDefaultDocument();

        // Fill in the details of the GetAllergiesRequest request.
        writer.startTag("GetAllergiesRequest");
        // Both flags are boxed Booleans and are unboxed by toString here, so a null argument
        // throws NullPointerException rather than writing an empty element.
        writer.writeDefaultElementNonNil("addPatientEntered", addPatientEntered.toString());
        writer.writeDefaultElementNonNil("showExternal", showExternal.toString());
        // Always true; callers cannot turn off the cached data request.
        writer.writeDefaultElementNonNil("loadCachedH2GData", Boolean.toString(true));
        writer.endTag("GetAllergiesRequest");

        // The document must be closed before toString, or the returned XML is left unterminated.
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Load allergies for the currently logged in patient.
     *
     * @param callback A function to call when allergies load.
     */
    public static void loadAllergies(final /*Nullable*/ AllergiesCallback callback) {
        // Servers with this feature get the paged POST service, which reports removed items and a
        // last-page flag; other servers fall back to the older list call, which has neither.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<ServiceResponse>() {
                @Override
                public void onFailure(WebServiceResult result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onResponse(ServiceResponse serviceResponse) {
                    // Parsing runs before the null check on the callback, so the response is
                    // parsed even when no one listens.
                    AllergiesXmlParser parser =
                            (AllergiesXmlParser)XmlUtils.parseObject(serviceResponse.getResponseXml(),
                                    "GetAllergiesResponse", AllergiesXmlParser.class);
                    if (callback != null)
                        callback.onSuccess(parser.getAllergies(), serviceResponse.getRemovedItems(), serviceResponse.isLastPage());
                }
            });
            // The namespace and the response class must both be set before postForm, which needs
            // them to build the request and to read the reply.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try{
                task.setResponseClass(ServiceResponse.class);
                // addPatientEntered follows the server's support for self-reported clinical
                // updates; showExternal is always true.
                task.postForm("ClinicalInfo/allergies", buildAllergiesRequest(WebServer.instance.isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES),true), WPUser.getActiveIndex());
            } catch(IOException ignored){
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<AlertCollection>() {
                @Override
                public void onFailure(WebServiceResult result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onResponse(AlertCollection alerts) {
                    if (callback != null)
                        callback.onSuccess(alerts.getItems(), null, false);
                }
            });
            // "Allergy" is the element name for each item, and each one is read as an Allergy.
            task.getList("allergies", null, Allergy.class, "Allergy");
        }
    }

    /**
     * A protocol defining what a function that is called when allergies load looks like.
     */
    public interface AllergiesCallback {
        /**
         * A function to call when allergies load.
         *
         * @param allergies A list of allergies the user may have.
         * @param removedAllergies The list of allergies that were removed.
         * @param isLastPage Indicates if this is the last page of allergies.
         */
        void onSuccess(List<Allergy> allergies, List<String> removedAllergies, boolean isLastPage);

        /**
         * A function to call when allergies fail to load.
         */
        void onFailure(WebServiceResult result);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Current Health Issues Web Service (ClinicalInfo/currentHealthIssues) Methods
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Builds the GetCurrentHealthIssuesRequest for the current health issues web service.
     *
     * @return A String containing the request's XML.
     */
    private static String buildCurrentHealthIssuesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        // Create the writer to construct the XML.
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDefaultDocument();

        // Fill in the details of the GetCurrentHealthIssuesRequest request.
        writer.startTag("GetCurrentHealthIssuesRequest");
        writer.writeDefaultElementNonNil("addPatientEntered", addPatientEntered.toString());
        // Same request shape as allergies; Boolean.toString unboxes showExternal, so a null value
        // throws NullPointerException here too.
        writer.writeDefaultElementNonNil("showExternal", Boolean.toString(showExternal));
        writer.writeDefaultElementNonNil("loadCachedH2GData", Boolean.toString(true));
        writer.endTag("GetCurrentHealthIssuesRequest");

        writer.endDocument();

        return writer.toString();
    }

    /**
     * Load current health issues for the currently logged in patient.
     *
     * @param callback A function to call when the issues load.
     */
    public static void loadCurrentHealthIssues(final /*Nullable*/ HealthIssuesCallback callback) {
        // Uses the same feature split as loadAllergies: a paged POST when the feature is present,
        // otherwise the plain list.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<ServiceResponse>() {
                @Override
                public void onFailure(WebServiceResult result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onResponse(ServiceResponse serviceResponse) {
                    HealthIssuesXmlParser parser =
                            (HealthIssuesXmlParser)XmlUtils.parseObject(serviceResponse.getResponseXml(),
                                    "GetCurrentHealthIssuesResponse", HealthIssuesXmlParser.class);
                    if (callback != null)
                        callback.onSuccess(parser.getHealthIssues(), serviceResponse.getRemovedItems(), serviceResponse.isLastPage());
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try{
                task.setResponseClass(ServiceResponse.class);
                // As with allergies, an IOException while building the XML is swallowed and no
                // callback runs.
                task.postForm("ClinicalInfo/currentHealthIssues", buildCurrentHealthIssuesRequest(WebServer.instance.isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES), true), WPUser.getActiveIndex());
            } catch(IOException ignored){
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<AlertCollection>() {
                @Override
                public void onFailure(WebServiceResult result) {
                    if (callback != null)
                        callback.onFailure(result);
                }

                @Override
                public void onResponse(AlertCollection alerts) {
                    if (callback != null)
                        callback.onSuccess(alerts.getItems(), null, false);
                }
            });
            task.getList("currentHealthIssues", null, HealthIssue.class, "CurrentHealthIssue");
        }
    }

    /**
     * A protocol defining what a function that is called when current health issues load looks like.
     */
    public interface HealthIssuesCallback {
        /**
         * A function to call when issues load.
         *
         * @param healthIssues A list of health issues the user may have.
         * @param removedHealthIssues The list of health issues that were removed.
         * @param isLastPage Indicates if this is the last page of health issues.
         */
        void onSuccess(List<HealthIssue> healthIssues, List<String> removedHealthIssues, boolean isLastPage);

        /**
         * A function to call when health issues fail to load.
         */
        void onFailure(WebServiceResult result);
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Immunizations Web Service (ClinicalInfo/immunizations) Methods
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Load immunizations for the currently logged in patient.
     *
     * @param callback A function to call when immunizations load.
     */
    public static void loadImmunizations(final /*Nullable*/ ImmunizationsCallback callback) {
        // Immunizations have only the list service, with no feature check and no paging data.
        CustomAsyncTask task = new CustomAsyncTask(new ResponseCallback<AlertCollection>() {
            @Override
            public void onFailure(WebServiceResult result) {
                if (callback != null)
                    callback.onFailure(result);
            }

            @Override
            public void onResponse(AlertCollection alerts) {
                if (callback != null)
                    callback.onSuccess(alerts.getItems());
            }
        });
        task.getList("immunizations", null, Immunization.class, "Immunization");
    }

    /**
     * A protocol defining what a function that is called when immunizations load looks like.
     */
    public interface ImmunizationsCallback {
        /**
         * A function to call when immunizations load.
         *
         * @param immunizations A list of immunizations the user has received.
         */
        void onSuccess(List<Immunization> immunizations);

        /**
         * A function to call when immunizations fail to load.
         */
        void onFailure(WebServiceResult result);
    }

    /**
     * The patient context is built from the current user and patient at call time, so the request
     * targets whoever is active at that moment.
     */
    public static void loadPersonalNotes(final PersonalNotesCallback callback, PersonalNoteType personalNoteType) {
        PatientContext patientContext = ContextProvider.get().getPatientContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient());

        PersonalNotesService service = PersonalNotesServiceProvider.getInstance();
        service.getPersonalNotes(patientContext, personalNoteType)
              .setOnCompleteListener(new OnWebServiceCompleteListener<GetPersonalNotesResponse>() {
                  @Override public void onWebServiceComplete(GetPersonalNotesResponse response) {
                      if (callback != null) {
                          // Only the notes info object is passed on, and the response wrapper is
                          // dropped.
                          callback.onSuccess(response.getPersonalNotesInfo());
                      }
                  }
              })
              .setOnErrorListener(new OnWebServiceErrorListener() {
                  @Override public void onWebServiceError(WebServiceFailedException e) {
                      if (callback != null) {
                          // This passes the service exception itself, unlike the older loaders,
                          // which pass a WebServiceResult.
                          callback.onFailure(e);
                      }
                  }
              })
              .run();
    }

    /**
     * Callback for personal notes loads; either method may run, and loadPersonalNotes skips both
     * when the callback is null.
     */
    public interface PersonalNotesCallback {
        void onSuccess(PersonalNotesInfo personalNotesInfo);
        void onFailure(WebServiceFailedException e);
    }

    /**
     * Builds the request through the shared ScreeningsService singleton instead of a provider.
     */
    public static void loadScreenings(final ScreeningsCallback callback) {
        PatientContext patientContext = ContextProvider.get().getPatientContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient());

        ScreeningsService.getInstance().getScreenings(patientContext)
              .setOnCompleteListener(new OnWebServiceCompleteListener<ScreeningsResponse>() {
                  @Override public void onWebServiceComplete(ScreeningsResponse response) {
                      if (callback != null) {
                          callback.onSuccess(response.getScreenings());
                      }
                  }
              })
              .setOnErrorListener(new OnWebServiceErrorListener() {
                  @Override public void onWebServiceError(WebServiceFailedException e) {
                      if (callback != null) {
                          callback.onFailure(e);
                      }
                  }
              })
              .run();
    }

    public interface ScreeningsCallback {
        void onSuccess(List<Screening> screenings);
        void onFailure(WebServiceFailedException e);
    }

    /**
     * The saved text is always stored as the PatientGoals type, whatever type was loaded.
     */
    public static void savePersonalNotes(final PersonalNotesSaveCallback callback, String newNotes) {
        PatientContext patientContext = ContextProvider.get().getPatientContext(WebServer.instance, WPUser.getCurrentUser(), WPUser.getCurrentPatient());
        // The text is split on newlines into one entry per line, so "a\nb" becomes ["a", "b"]. A
        // null newNotes throws here, and trailing empty lines are dropped by split.
        PersonalNotesInfo personalNotesInfo = new PersonalNotesInfo(PersonalNoteType.PatientGoals, Arrays.asList(newNotes.split("\n")));

        PersonalNotesService service = PersonalNotesServiceProvider.getInstance();
        service.savePersonalNotes(patientContext, personalNotesInfo)
              .setOnCompleteListener(new OnWebServiceCompleteListener<SavePersonalNotesResponse>() {
                  @Override public void onWebServiceComplete(SavePersonalNotesResponse response) {
                      if (callback != null) {
                          callback.onSaved();
                      }
                  }
              })
              .setOnErrorListener(new OnWebServiceErrorListener() {
                  @Override public void onWebServiceError(WebServiceFailedException e) {
                      if (callback != null) {
                          // The exception is dropped, and the callback learns only that the save
                          // failed.
                          callback.onSaveFailed();
                      }
                  }
              })
              .run();
    }

    /**
     * Save outcome callback, which carries no result data and no error details.
     */
    public interface PersonalNotesSaveCallback {
        void onSaved();
        void onSaveFailed();
    }
}
