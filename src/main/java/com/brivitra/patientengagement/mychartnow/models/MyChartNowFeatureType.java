/*
 * Maps each serialized activity descriptor, such as "WB_RESULTS", to a feature constant that can
 * build its screen, name it, pick its icons and check patient- or encounter-level access. Most
 * constants fetch their backing component from ComponentAPIProvider on every call. When that
 * component is absent they return a null fragment or deny access. Methods a constant does not
 * override fall back to the defaults declared after the last constant. The static helpers read
 * each constant's SerializedName annotation by reflection, so one string serves as both the Gson
 * wire name and the key that enumFromActivity matches.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IFriendsAndFamilyUpdatesComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IRequestsComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Each constant overrides only the hooks it needs, and everything else takes the defaults at the
 * bottom of the enum. For example, Schedule has no hasSecurityForPatient override, so it always
 * reports false for patient-level access through the base method.
 */
public enum MyChartNowFeatureType {
    /**
     * This annotation value is the name Gson uses when reading or writing the constant, and it is
     * also what getFeatureActivityDescriptor returns. Renaming the Java constant keeps the
     * descriptor unchanged, while editing this string changes both the wire format and
     * enumFromActivity lookups.
     */
    @SerializedName("WB_PROBLEMS")
    Problems {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            // The component is looked up fresh on every call and never cached, so later
            // registration or removal shows on the next launch. A null lookup means the screen
            // cannot be built, and callers receive a null fragment.
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return null;
            }
            // Objects.equals tolerates a null now-context id, which simply falls through to the
            // general problem list. Only an exact string match on "2" selects the encounter-scoped
            // problem fragment instead.
            if (Objects.equals(patientContext.getPatient().getNowContextId(), "2")) {
                return problemListComponentAPI.createEncounterProblemFragment(encounterContext, workflowTitle);
            }
            return problemListComponentAPI.createProblemListFragment(encounterContext, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }
            // Any ComponentAccessResult other than ACCESS_ALLOWED counts as denied, so there is no
            // partial access.
            return problemListComponentAPI.getProblemListAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }
            // The encounter-level check calls a separate access method from the patient-level one
            // above, so the two can disagree for the same patient.
            return problemListComponentAPI.getEncounterProblemListAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isButtonPlus() {
            // Problems is the only constant that overrides isButtonPlus, so it alone asks for the
            // plus overlay on its base icon.
            return true;
        }
    },
    @SerializedName("WB_MEDICATIONS")
    Medications {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return null;
            }
            // Launching does not consult the bridging component that hasSecurityForPatient checks.
            // Whether the screen may open is decided entirely by the access checks that callers
            // run beforehand.
            return medicationsComponentAPI.createEncounterMedicationsFragment(encounterContext, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            IMedicationsBridgingComponentAPI medsBridgingComponentAPI =
                    ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            // A missing bridging component means no bridging. The bridging
            // check runs first, so while bridging is enabled, patient-level access is false
            // whatever the medications component would allow.
            if (medsBridgingComponentAPI != null && medsBridgingComponentAPI.isMedicationsBridgeEnabled()) {
                // Medications are hidden here while meds bridging is enabled.
                return false;
            }
            // This is reached only when bridging is disabled or its component is missing. From
            // here the decision matches the other constants: a missing component or any
            // non-allowed result gives false.
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }
            return medicationsComponentAPI.getMedicationsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            // Unlike the patient-level check, this consults only the medications component, so
            // enabling bridging does not hide Medications at encounter level.
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }
            return medicationsComponentAPI.getEncounterMedicationsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_SCHEDULE")
    Schedule {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IHappeningSoonComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (componentAPI == null) {
                return null;
            }
            // Neither the workflow title nor the Android context is passed on; the happening-soon
            // fragment is built from the encounter alone.
            return componentAPI.getHappeningSoonFragment(encounterContext);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        @Override
        public boolean isWidget() {
            // Schedule is one of the constants that report true here, alongside CareTeam and
            // WorkflowStep, so callers build a widget for it.
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            // Schedule gets access only through this encounter check. Having no patient-level
            // override, it is never available from patient context alone.
            IHappeningSoonComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (componentAPI == null) {
                return false;
            }
            return componentAPI.checkHappeningSoonAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_CARETEAM")
    CareTeam {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            ICareTeamComponentAPI careTeamComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponentAPI == null) {
                return null;
            }
            return careTeamComponentAPI.getCareTeamFragment(encounterContext, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // A null patientContext or a patient who is not a proxy gets the plain care team
            // label. Only proxy viewers get the personalised variants below.
            if (patientContext != null && patientContext.isPatientProxy()) {
                String name = "";
                // The nickname is read only when a patient is present and its now-context id maps
                // to a known NowContextID. Otherwise name stays empty, and the no-name proxy label
                // is chosen below.
                if (patientContext.getPatient() != null &&
                        NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                    name = patientContext.getPatient().getNickname();
                }
                // A nickname that StringUtils.isBlank rejects is treated the same as a missing
                // one, so the label never shows an empty name slot.
                if (StringUtils.isBlank(name)) {
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
                }
                // The nickname is passed as the single format argument of the proxy label
                // resource. For example, a recognised proxy patient with a non-blank nickname gets
                // that nickname inserted into the string.
                return context.getString(R.string.wp_now_activity_name_care_team_proxy, name);
            } else {
                return context.getString(R.string.wp_now_activity_name_care_team);
            }
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            ICareTeamComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (componentAPI == null) {
                return false;
            }
            // Patient-level care team access depends only on checkCareTeamAccess returning
            // ACCESS_ALLOWED. A missing component has already been treated as denied above.
            return componentAPI.checkCareTeamAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            ICareTeamComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (componentAPI == null) {
                return false;
            }
            // The encounter-level check uses a different component method from the patient check,
            // checkCareTeamEncounterAccess, so the same patient can pass one check and fail the
            // other.
            return componentAPI.checkCareTeamEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget() {
            // The widget flag is independent of access. A caller still needs one of the two
            // security checks to pass before showing the widget.
            return true;
        }
    },
    @SerializedName("WB_RESULTS")
    Results {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return null;
            }
            return testResultsComponentAPI.createEncounterResultsFragment(encounterContext, workflowTitle);
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            // At patient level, both inpatient and outpatient lab alerts belong to Results.
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries, and
            // each call builds a new list.
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            // In encounter context, only inpatient lab alerts are attributed to Results.
            // Collections.singletonList is immutable, so callers must copy it before changing it.
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_results);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }
            return testResultsComponentAPI.getResultsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }
            // Encounter access goes through getResultsListAccess rather than the patient-level
            // getResultsAccess, so the two checks are separate decisions.
            return testResultsComponentAPI.getResultsListAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_EDUCATION")
    Education {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return null;
            }
            // The trailing boolean is fixed at false on this launch path. Any other value has to
            // come from a caller that uses the education component directly.
            return educationComponentAPI.getEducationEncounterFragment(encounterContext, workflowTitle, false);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }
            // Patient-level education access is whatever checkEducationPatientAccess reports, and
            // only ACCESS_ALLOWED counts.
            return educationComponentAPI.checkEducationPatientAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (educationComponentAPI == null) {
                return false;
            }
            return educationComponentAPI.checkEducationEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (questionnairesComponentAPI == null) {
                return null;
            }
            // The Android context is forwarded here, unlike Problems or Results, because the
            // questionnaire fragment factory takes it as an argument.
            return questionnairesComponentAPI.createEncounterQuestionnaireFragment(encounterContext,context, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_questionnaires;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // @NonNull is not enforced at runtime. This explicit null test is what turns a null
            // patientContext into false instead of passing null to the component.
            if (questionnairesComponentAPI == null || patientContext == null) {
                return false;
            }
            return questionnairesComponentAPI.getQuestionnairesAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Same runtime guard as the patient check: a null encounterContext is denied before
            // the component is consulted.
            if (questionnairesComponentAPI == null || encounterContext == null) {
                return false;
            }
            return questionnairesComponentAPI.getEncounterQuestionnaireAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_CONTINUINGCARE")
    ContinuingCare {
        @Override
        public Fragment getLaunchFragment(@NonNull final PatientContext patientContext, @NonNull EncounterContext encounterContext, final Context context, String workflowTitle) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            if (continuingCareComponentAPI == null) {
                return null;
            }
            // The continuing care factory receives the context and title, but not patientContext,
            // so everything it shows comes from the encounter.
            return continuingCareComponentAPI.getContinuingCareFragment(encounterContext, context, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_continuing_care);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_continuingcare;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_continuingcare_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            // ContinuingCare, Messages and Requests all deny patient-level access outright. The
            // only way they become available is through the encounter check.
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IContinuingCareComponentAPI continuingCareComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class);
            if (continuingCareComponentAPI == null || encounterContext == null) {
                return false;
            }
            // A missing component or a null encounter gives false first. Otherwise the component's
            // checkEncounterAccess decides.
            return continuingCareComponentAPI.checkEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_MESSAGES")
    Messages {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (messagingComponentAPI == null) {
                return null;
            }
            // The messaging fragment is built for the encounter, with the Android context and
            // workflow title passed through.
            return messagingComponentAPI.createEncounterMessagesFragment(encounterContext, context, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_messages);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_messages;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_messages_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
            if (messagingComponentAPI == null || encounterContext == null) {
                return false;
            }
            // Encounter messaging access is the only path to this feature, because the
            // patient-level override above always returns false.
            return messagingComponentAPI.getEncounterMessagingAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

    },
    @SerializedName("WB_CONSENTS")
    Consents {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (myDocumentsComponentAPI == null) {
                return null;
            }
            // The trailing boolean is fixed at false for this launch path, as with Education.
            return myDocumentsComponentAPI.createEncounterMyDocumentsFragment(encounterContext, context, workflowTitle, false);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_mydocuments);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_mydocuments;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_mydocuments_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (myDocumentsComponentAPI == null || patientContext == null) {
                return false;
            }
            // Patient-level documents access uses the getMyDocumentsAccess overload that takes a
            // PatientContext.
            return myDocumentsComponentAPI.getMyDocumentsAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IMyDocumentsComponentAPI myDocumentsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            if (myDocumentsComponentAPI == null || encounterContext == null) {
                return false;
            }
            // The same method name is called here with the EncounterContext overload, so the
            // component distinguishes the two scopes by argument type.
            return myDocumentsComponentAPI.getMyDocumentsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    }, 
    @SerializedName("WB_REQUESTS")
    Requests {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IRequestsComponentAPI requestsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            if (requestsComponentAPI == null) {
                return null;
            }
            // The requests fragment is built from the encounter, context and title; patientContext
            // is not forwarded.
            return requestsComponentAPI.createRequestsFragment(encounterContext, context, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_requests);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_requests;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_requests_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IRequestsComponentAPI requestsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Requests, IRequestsComponentAPI.class);
            if (requestsComponentAPI == null || encounterContext == null) {
                return false;
            }
            return requestsComponentAPI.getRequestsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_CUSTOM_FDI")
    Custom {
        // Custom has no getLaunchFragment override, so the base method returns null for it.
        // Callers open it through launchDeepLinkActivity instead.
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            // Custom reports access as granted at both levels without consulting any component.
            // What actually happens at launch is left to the deep link handler.
            return true;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            return true;
        }

        @Override
        public void launchDeepLinkActivity(Context context, IPEPerson linkedPerson, String url) {
            // The deep link manager is looked up on each launch. When it is missing, the method
            // returns without doing anything and gives no signal to the caller.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider
                        .getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                Map<DeepLinkParam, String> params = new HashMap<>();
                // linkedPerson is dereferenced here, so it must be non-null whenever the deep link
                // component is present. Its identifier is sent as the WprId parameter.
                params.put(DeepLinkParam.WprId, linkedPerson.getIdentifier());

                Set<DeepLinkOption> options = new HashSet<>();
                // Requesting SwitchPersonContext tells the handler to move to the linked person
                // before opening the url, which is why that person's identifier is supplied.
                options.add(DeepLinkOption.SwitchPersonContext);

                // The url, parameters and options go to handleUrlWithFilter unchanged. Any
                // filtering or rejection of the url happens inside that component.
                deepLinkComponentAPI.handleUrlWithFilter(context, url, params, options);
            }
        }

    },
    @SerializedName("WB_PROXY_ACCESS")
    ProxyAccess {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            // Builds the web view fragment directly without a component lookup, so, unlike most
            // constants, a missing component can never make this return null. The same
            // patientContext fills both of the first two MyChartWebArgs slots, and the fragment's
            // title is this feature's default name.
            return MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext,
                            patientContext, "friendsandfamilyaccess",
                            null, new PEOrganizationInfo()), null,
                    getDefaultName(context, patientContext),
                    MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            // Proxy access is never offered at patient level; it is available only inside an
            // encounter.
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            // Any non-null encounter is enough. No component is asked, so this check cannot fail
            // for a present encounter.
            return encounterContext != null;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_proxy_access);
        }

        @Override
        public int getIcon() {
            // ProxyAccess overrides only getIcon, so its classic icon falls back to the missing
            // drawable.
            return R.drawable.wp_now_icon_proxyaccess;
        }
    },
    @SerializedName("WB_ONBOARDINGVIDEO")
    OnboardingVideo {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            // Everything below depends on this component. Without it, no video is prepared,
            // nothing is opened, and null is returned.
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                if (patientContext.getPatient() != null) {
                    // The video key comes from the patient's now-context id. An unrecognised id,
                    // or no patient, skips video setup, but the dialog is still created and
                    // returned.
                    NowContextID contextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
                    if (contextID != null){
                        String videoKey = contextID.getOnboardingVideoKey();
                        // The key is stored on VideoResponseViewModel and loading starts before
                        // the dialog fragment is built, so the same key is set both for later
                        // readers and for the load call.
                        VideoResponseViewModel.setVideoKey(videoKey);
                        VideoResponseViewModel.loadVideo(videoKey);
                    }
                }
                // The dialog's title comes from the component's getTitle, the same value
                // hasSecurityForEncounter requires to be non-blank.
                DialogFragment onboardingVideoFragment = EmbeddedVideoFragment.createWithTitle(myChartNowComponentAPI.getTitle());
                // STYLE_NO_TITLE removes the dialog's own title bar. A theme of 0 lets
                // DialogFragment pick its default theme.
                onboardingVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

                // This method has a side effect beyond building a fragment: every call asks the
                // component to open the encounter activity under this feature's descriptor string,
                // so calling it twice opens it twice.
                myChartNowComponentAPI.openEncounterActivity(context, encounterContext, "WB_ONBOARDINGVIDEO");
                return onboardingVideoFragment;
            } else {
                return null;
            }
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_onboarding_video_generic);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_moviecamera;
        }

        @Override
        public int getClassicIcon() {
            // The classic icon is explicitly the missing drawable, which is the same value the
            // base default would return.
            return R.drawable.wp_now_icon_missing;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // The feature is available only when the MyChartNow component reports a non-blank
            // title. A missing component denies access.
            if (myChartNowComponentAPI == null) {
                return false;
            }
            // Availability depends only on the title being non-blank. The patient's now-context
            // id, used at launch, plays no part in this check.
            return !StringUtils.isBlank(myChartNowComponentAPI.getTitle());
        }

        @Override
        public NavigationType getNavigationType() {
            // OnboardingVideo is the only constant that overrides getNavigationType. It launches
            // as an alert, while all others use NEW_WORKFLOW.
            return NavigationType.ALERT;
        }
    },
    @SerializedName("WB_AVS")
    AfterVisitSummary {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return null;
            }
            // Uses the same visits component as Notes, but calls the header variant with a fixed
            // false flag.
            return visitsComponentAPI.createEncounterFragmentWithHeader(encounterContext, false, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_avs);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_paperstack;
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            // The after visit summary is encounter-only, so patient-level access is always denied.
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return false;
            }
            // Access uses checkEncounterAccess, while Notes, on the same component, uses
            // checkVisitAccess. The two features can therefore differ for one encounter.
            return visitsComponentAPI.checkEncounterAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_WORKFLOW_STEP")
    WorkflowStep {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IWorkflowStepComponentAPI workflowStepComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            if (workflowStepComponentAPI == null) {
                return null;
            }
            // The workflow step fragment is built from the encounter alone; the title and context
            // are not passed.
            return workflowStepComponentAPI.createWorkflowStepFragment(encounterContext);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_workflow_step);
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IWorkflowStepComponentAPI workflowStepComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
            if (workflowStepComponentAPI == null) {
                return false;
            }
            // WorkflowStep has no patient-level override, so this encounter check is its only
            // route to access.
            return workflowStepComponentAPI.checkWorkflowStepAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget() {
            // As with Schedule and CareTeam, this marks the feature as one whose data is shown in
            // a widget.
            return true;
        }
    },
    @SerializedName("WB_CHECKLIST")
    Checklist {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IChecklistComponentAPI checklistComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
            if (checklistComponentAPI == null) {
                return null;
            }
            // The checklist is opened with a CLOSE button style, the same style ProxyAccess and
            // FriendsAndFamilyUpdates use.
            return checklistComponentAPI.createChecklistFragment(encounterContext, workflowTitle, MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
            return false;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IChecklistComponentAPI checklistComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
            if (checklistComponentAPI == null) {
                return false;
            }
            // A missing checklist component is denied first; otherwise only ACCESS_ALLOWED from
            // checkChecklistAccess grants access.
            return checklistComponentAPI.checkChecklistAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_checklist);
        }

        @Override
        public int getIcon() {
            // Checklist has no classic icon override, so the classic icon falls back to the
            // missing drawable.
            return R.drawable.wp_now_icon_checklist;
        }
    },
    @SerializedName("WB_NOTES")
    Notes {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return null;
            }
            // Notes reuses the visits component's plain encounter fragment, without the header
            // that AfterVisitSummary requests.
            return visitsComponentAPI.createEncounterFragment(encounterContext, workflowTitle);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_notes);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_notes;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IVisitsComponentAPI visitsComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
            if (visitsComponentAPI == null) {
                return false;
            }
            // With no patient-level override, Notes is reachable only when checkVisitAccess allows
            // the encounter.
            return visitsComponentAPI.checkVisitAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_UPDATES")
    FriendsAndFamilyUpdates {
        @Override
        public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
            IFriendsAndFamilyUpdatesComponentAPI friendsAndFamilyUpdatesComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.FriendsAndFamilyUpdates, IFriendsAndFamilyUpdatesComponentAPI.class);
            if (friendsAndFamilyUpdatesComponentAPI == null) {
                return null;
            }
            // Built with the CLOSE button style, like Checklist. The fragment is scoped to the
            // encounter and titled with workflowTitle.
            return friendsAndFamilyUpdatesComponentAPI.createFriendsAndFamilyFragment(encounterContext, workflowTitle, MyChartWebViewFragment.ButtonStyle.CLOSE);
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_friendsandfamilyupdates);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_friends_and_family_updates;
        }

        @Override
        public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
            IFriendsAndFamilyUpdatesComponentAPI friendsAndFamilyUpdatesComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.FriendsAndFamilyUpdates, IFriendsAndFamilyUpdatesComponentAPI.class);
            if (friendsAndFamilyUpdatesComponentAPI == null) {
                return false;
            }
            // Encounter access is the only check this constant overrides, so patient-level access
            // stays at the base default of false.
            return friendsAndFamilyUpdatesComponentAPI.checkFriendsAndFamilyAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    };

    /**
     * Returns the Fragment to show when this feature is launched.
     *
     * @param patientContext context of the patient this fragment will display data for
     * @param encounterContext  context of the encounter this fragment will display data for
     * @return a Fragment implementation for this feature type
     */
    public Fragment getLaunchFragment(@NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, Context context, String workflowTitle) {
        // This is the default for Custom, the only constant without a launch fragment. Other
        // constants also return null when their component is missing, so every caller must handle
        // a null fragment.
        return null;
    }

    /**
     * Launches the deep link for this feature in the context of the given person.
     *
     * @param context     Context of the current Activity
     * @param linkedPerson person to switch to when handling the deep link
     * @param url         url for deep link activity
     */
    public void launchDeepLinkActivity(Context context, IPEPerson linkedPerson, String url) {
    };

    /**
     * @return default name for this feature
     */
    public String getDefaultName(Context context, PatientContext patientContext) {
        // Every constant here overrides getDefaultName, so this null is reached only by a constant
        // added without an override.
        return null;
    }

    /**
     * Performs a security check on the feature access for a single patient.
     *
     * @return Indicates if the access checks allow the feature
     */
    public boolean hasSecurityForPatient(@NonNull PatientContext patientContext) {
        // Denies by default, so a new constant is hidden at patient level unless it opts in.
        return false;
    }

    /**
     * Performs a security check on the feature access for a single encounter.
     *
     * @return Indicates if the access checks allow the feature
     */
    public boolean hasSecurityForEncounter(@NonNull EncounterContext encounterContext) {
        // Also denies by default, so a constant with no overrides is unavailable everywhere.
        return false;
    }

    /**
     * @return The defined icon for this feature type. If there is no icon defined, returns the drawable for "missing"
     */
    @DrawableRes
    public int getIcon() {
        // The fallback drawable used by constants without their own icon, such as Problems,
        // Schedule, CareTeam and WorkflowStep.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * @return The classic icon for this feature type, or the drawable for "missing"
     */
    @DrawableRes
    public int getClassicIcon() {
        // Constants that set getIcon but not getClassicIcon, such as ProxyAccess or Notes, land
        // here for their classic icon.
        return R.drawable.wp_now_icon_missing;
    }

    /**
     * Indicates that the feature type will return data for alerts to be used in the alerting system
     * @return list of alert types handled by this feature
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() {
        // Returns null rather than an empty list, so callers must null-check. Results is the only
        // constant that overrides this.
        return null;
    }

    /**
     * Indicates that the feature type will return data for alerts only in encounter context
     * @return list of alert types handled by this feature in encounter context
     */
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
        // Also null by default, with only Results overriding it. Callers treating null as no alert
        // types should expect this for every other constant.
        return null;
    }

    /**
     * Indicates that the feature type will return data in the widget to be displayed.
     * @return boolean to indicate if a widget should be created.
     */
    public boolean isWidget() { return false; }

    /**
     * Changes whether plus icon should be presented over the base icon
     * @return boolean to indicate whether the plus icon should be shown
     */
    public boolean isButtonPlus() {
        // Off by default; see Problems for the one constant that turns it on.
        return false;
    }

    /**
     * Returns what kind of navigation type this feature navigates with.
     * @return Navigation type indicator that informs how each featureType should be launched
     */
    public NavigationType getNavigationType() {
        // Every constant except OnboardingVideo launches as a new workflow.
        return NavigationType.NEW_WORKFLOW;
    }

    /**
     * Returns the feature type corresponding to the specified activity descriptor, or null if
     * the string cannot be mapped to a feature type.
     */
    public static MyChartNowFeatureType enumFromActivity(String activityDescriptor) {
        // A blank descriptor returns null at once, before any reflection runs.
        if (StringUtils.isBlank(activityDescriptor)) {
            return null;
        }

        // The scan follows declaration order and returns the first match. Since each constant
        // declares a distinct descriptor, at most one can match.
        for(MyChartNowFeatureType feature : MyChartNowFeatureType.values()) {
            // Reflection runs once per constant on each call, so a lookup costs a full pass over
            // values() when nothing matches.
            String currDescriptor = getFeatureActivityDescriptor(feature);
            // Matching ignores case, so "wb_schedule" returns Schedule. A descriptor with no
            // matching constant falls through to null.
            if (currDescriptor != null && currDescriptor.equalsIgnoreCase(activityDescriptor)) {
                return feature;
            }
        }

        // A non-blank descriptor that matches no constant also returns null. Gson would likewise
        // not map such a value to any constant.
        return null;
    }

    /**
     * Returns the activity descriptor (the serialized name) for the given feature type. Example:
     * getFeatureActivityDescriptor(MyChartNowFeatureType.Schedule) will return "WB_SCHEDULE"
     * @param featureType feature type to retrieve the activity descriptor for
     * @return the activity descriptor for featureType, or null if none is declared
     */
    @Nullable
    public static String getFeatureActivityDescriptor(MyChartNowFeatureType featureType) {
        // Stays null unless the constant's field carries a SerializedName annotation.
        String descriptor = null;

        SerializedName serializedName;
        try {
            // Enum constants are public static fields named by name(), so getField finds them. A
            // null featureType throws NullPointerException here, because only NoSuchFieldException
            // is caught.
            Field field = MyChartNowFeatureType.class.getField(featureType.name());
            // getAnnotation returns null when the field has no SerializedName, and that null is
            // carried through to the returned descriptor.
            serializedName = field.getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) {
            // Treated the same as a missing annotation, so a failed lookup yields a null
            // descriptor instead of an exception.
            serializedName = null;
        }
        if (serializedName != null) {
            // For example, Results yields "WB_RESULTS", the same string enumFromActivity compares
            // against.
            descriptor = serializedName.value();
        }
        // Every constant shown carries an annotation, so callers get null only for a constant
        // added without one.
        return descriptor;
    }
}
