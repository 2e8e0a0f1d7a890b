/*
 * Builds XML request bodies for two ClinicalInfo web service calls, one for care-team providers
 * and one for goals, posts them asynchronously through CustomAsyncTask, and hands the parsed
 * results to listener callbacks. Each fetch method creates a task whose callback parses the result
 * on success. On a failure it calls the listener's failure method, unless the error is marked
 * ignorable. An IOException while building or posting also goes to the failure method. Overloads
 * without a patient index use WPUser's active index. Static checks for security points and feature
 * availability let callers decide whether the related screens apply.
 */
package epic.mychart.android.library.clinical;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.ServiceResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the ClinicalInfo web service calls and checks the related security points.
 */
public final class ClinicalInfoService {
    /**
     * The private constructor stops instances; every member is static.
     */
    private ClinicalInfoService(){/*intentionally empty*/}

    /**
     * Callbacks for getCareTeam: onGetCareTeam receives the Provider list parsed from the response
     * XML plus the response's organizations list, and onNotGetCareTeam signals a build, post or
     * non-ignorable service failure.
     */
    public interface CareTeamListener {
        void onGetCareTeam(List<Provider> providers, List organizations);
        void onNotGetCareTeam();
    }

    /**
     * Callbacks for getGoals: onGetGoals receives the parsed goals and the sharing-notes flag from
     * the response extras, and onNotGetGoals signals a build, post or non-ignorable service
     * failure.
     */
    public interface GoalsListener {
        void onGetGoals(List<Goal> goals, boolean isSharingNotesEnabled);
        void onNotGetGoals();
    }


    /**
     * Writes a GetProvidersRequest document with empty Sources and Actions elements, showExternal
     * set from the flag, and isPrimaryStandalone fixed at "false". The start and end calls must
     * stay paired and in this order so the XML is well formed. An IOException from the writer
     * propagates to getCareTeam, which reports it as onNotGetCareTeam.
     */
    private static String buildProvidersRequest(boolean isMyChartPreviewEnabled) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDefaultDocument();
        writer.startTag("GetProvidersRequest");
        writer.writeDefaultElementNonNil("Sources", "");
        writer.writeDefaultElementNonNil("Actions", "");
        // Boolean.toString gives exactly "true" or "false"; for example, true is sent as
        // <showExternal>true</showExternal>.
        writer.writeDefaultElementNonNil("showExternal", Boolean.toString(isMyChartPreviewEnabled));
        writer.writeDefaultElementNonNil("isPrimaryStandalone", Boolean.toString(false));
        writer.endTag("GetProvidersRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Wraps the single id in a GetGoalsRequest document as its ConditionID element; getGoals
     * passes its goalId argument here, so that value is what the server receives as ConditionID.
     */
    private static String buildGoalsRequest(String condid) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDefaultDocument();
        writer.startTag("GetGoalsRequest");
        writer.writeDefaultElementNonNil("ConditionID", condid);
        writer.endTag("GetGoalsRequest");
        writer.endDocument();
        return writer.toString();
    }


    /**
     *
     * @param listener listener for the response of the GetProviders webservice call.
     *                 Can be null if you don't care about failures.
     */
    public static void getCareTeam(int patientIndex, final CareTeamListener listener) {

        // The callback captures the final listener; all parsing happens here when the task
        // completes, not in getCareTeam itself.
        CustomAsyncTask getProvidersTask = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                // The cast holds because setResponseClass(ServiceResponse.class) is called on the
                // task before posting.
                handleCareTeamResponse((ServiceResponse) resultObject);
            }

            private void handleCareTeamResponse(ServiceResponse response) {
                if (listener != null) {
                    // Collects every Provider element in the response XML into a list; the parse
                    // runs only when someone is listening, so a null listener skips it entirely.
                    ArrayList<Provider> providers = XmlUtils.<Provider>parseFromString(response.getResponseXml(),
                            "Provider", Provider.class).getItems();
                    listener.onGetCareTeam(providers, response.getOrganizations());
                }
            }

            @Override
            public void onError(WebServiceResult errorArgs) {
                if (listener != null) {
                    // Errors flagged as ignorable produce no callback at all, so a listener can
                    // receive neither onGetCareTeam nor onNotGetCareTeam for such a request.
                    if (!errorArgs.isIgnoreErrors()) {
                        listener.onNotGetCareTeam();
                    }
                }
            }
        });
        getProvidersTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // The request needs a login ticket, so it is only meaningful for a signed-in user.
        getProvidersTask.setTicketRequired(true);
        try {
            getProvidersTask.setResponseClass(ServiceResponse.class);
            // The showExternal value comes from a WPUser feature check. With the feature present
            // the request carries showExternal=true, otherwise false.
            getProvidersTask.postForm("ClinicalInfo/GetProviders", buildProvidersRequest(WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)),  patientIndex);
        } catch (IOException e) {
            // A failure while building or posting is reported synchronously, before any callback
            // from the task; with a null listener it is dropped.
            if (listener != null) {
                listener.onNotGetCareTeam();
            }
        }
    }

    public static void getGoals(int patientIndex, String goalId, final GoalsListener listener) {
        // Unlike getCareTeam, no response class is set on this task, so onSuccess receives the raw
        // response and casts it to String.
        CustomAsyncTask getProvidersTask = new CustomAsyncTask(new ResponseCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                handleGoalsResponse((String) resultObject);
            }

            private void handleGoalsResponse(String response) {
                if (listener != null) {
                    // Parses every Goal element into the collection; its extras map carries
                    // top-level values such as IsSharingNotesEnabled.
                    AlertCollection data =  XmlUtils.parseFromString(response,
                            "Goal", Goal.class);
                    ArrayList<Goal> goals = data.getItems();
                    String sIsSharingNotesEnabled = (String)data.getExtras().get("IsSharingNotesEnabled");
                    // Boolean.parseBoolean returns true only for "true" in any case, so a missing
                    // extra (null) or any other text gives false.
                    boolean isShareNotesEnabled = Boolean.parseBoolean(sIsSharingNotesEnabled);
                    listener.onGetGoals(goals, isShareNotesEnabled);
                }
            }

            @Override
            public void onError(WebServiceResult errorArgs) {
                if (listener != null) {
                    // As with the care team, ignorable errors suppress the failure callback
                    // entirely.
                    if (!errorArgs.isIgnoreErrors()) {
                        listener.onNotGetGoals();
                    }
                }
            }
        });
        getProvidersTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        getProvidersTask.setTicketRequired(true);
        try {
            // The goalId argument is sent as the ConditionID element built by buildGoalsRequest.
            getProvidersTask.postForm("ClinicalInfo/GetGoals", buildGoalsRequest(goalId), patientIndex);
        } catch (IOException e) {
            if (listener != null) {
                listener.onNotGetGoals();
            }
        }
    }

    public static void getCareTeam(CareTeamListener listener) {
        // Convenience overload that targets the patient at WPUser's active index.
        getCareTeam(WPUser.getActiveIndex(), listener);
    }

    public static void getGoals(String goalId, GoalsListener listener) {
        // Convenience overload that targets the patient at WPUser's active index.
        getGoals(WPUser.getActiveIndex(), goalId, listener);
    }

    /**
     * Checks the PROVIDERWIDGETLIST security point for the given patient through WPUser.
     */
    public static boolean canViewProviderWidgetList(IWPPatient patient) {
        return WPUser.hasSecurityPointForPerson("PROVIDERWIDGETLIST",
                patient);
    }

    public static boolean canViewProviderWidgetList() {
        // Checks the same security point against WPUser's current person instead of a supplied
        // patient.
        return MyChartPerson.hasSecurityPoint("PROVIDERWIDGETLIST", WPUser.getCurrentPerson());
    }

    public static boolean canViewGoalsReview(IWPPatient patient) {
        // Checks the GOALSREVIEW security point for the given patient through WPUser.
        return WPUser.hasSecurityPointForPerson("GOALSREVIEW",
                patient);
    }
    public static boolean canViewGoalsReview() {
        // Checks GOALSREVIEW for WPUser's current person.
        return MyChartPerson.hasSecurityPoint("GOALSREVIEW", WPUser.getCurrentPerson());
    }

    public static boolean isClinicalInfoAvailable() {
        // True when the user's feature set includes the clinical-info service, which both fetch
        // methods call.
        return WPUser.hasFeature(EpicServicesAvailable2016.CLINICAL_INFO);
    }
}
