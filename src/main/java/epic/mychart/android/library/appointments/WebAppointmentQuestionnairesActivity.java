/*
 * Shows an appointment's questionnaires in a web view. createIntent packs the appointment key and
 * organization into extras, and readIntentExtras reads them back and starts a web session for a
 * chosen context. The workflow callbacks set a result before closing. Back navigation steps
 * through web history and logs out once none remains.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity used for filling out questionnaires associated with an appointment.
 */
public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity {

    /**
     * Construct an Intent for an WebAppointmentQuestionnairesActivity.
     * @param context A context for this Intent. If null, null will be returned.
     * @param appointmentCsnKey The csn key for this Appointment. If blank, null will be returned.
     * @return Returns an Intent, or null if params are invalid.
     */
    public static Intent createIntent(Context context, String appointmentCsnKey, OrganizationInfo orgInfo) {
        // A missing context or blank key returns null, so callers must check the result before
        // starting the activity.
        if (context == null || StringUtils.isBlank(appointmentCsnKey)) {
            return null;
        }
        Intent updateIntent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
        updateIntent.putExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey", appointmentCsnKey);
        // orgInfo may be null here; readIntentExtras then substitutes an empty OrganizationInfo.
        updateIntent.putExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey", orgInfo);
        return updateIntent;
    }

    @Override
    protected void handleWorkflowParam(String data) {
        // Reports success through finishWithResult before the superclass handles the workflow
        // data.
        finishWithResult(true);
        super.handleWorkflowParam(data);
    }

    @Override
    protected void onWorkflowCompleteAndClose(Uri workflowUri) {
        // Sets an OK result with an empty Intent before the superclass closes the workflow.
        setResult(Activity.RESULT_OK, new Intent());
        super.onWorkflowCompleteAndClose(workflowUri);
    }

    @Override
    protected void exitWorkflow() {
        // Steps back through the web view's history while earlier pages exist; only at the first
        // page does it log out and finish.
        if (webView.canGoBack()) {
            webView.goBack();
            backHandled.set(false);
        } else {
            logoutAndFinish();
        }
    }

    @Override
    protected void goBackOrExit() {
        checkPopupAndClose();
    }

    @Override
    protected void onInitialize() {
        // LOAD_DEFAULT lets the web view reuse cached content while it is still valid and
        // otherwise load from the network.
        setCacheMode(WebSettings.LOAD_DEFAULT);
        setTitle(webTitle);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 2;
        webTitle = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        orgInfo = intent.getParcelableExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey");
        // Falls back to an empty OrganizationInfo so the later isExternal and getOrganizationID
        // calls have an object to act on.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo();
        }
        String csnKey = intent.getStringExtra("epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey");
        // Without a key no session is started, and a server error is shown instead.
        if (StringUtils.isBlank(csnKey)) {
            showServerError();
            return;
        }
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn", csnKey));
        String context = "AppointmentQuestionnaires";
        // Only internal organizations with MO_DIRECT_URL switch contexts; an external organization
        // keeps AppointmentQuestionnaires.
        boolean masterProxy = WPUser.hasFeature(EpicServicesAvailable2018.MO_DIRECT_URL) && !orgInfo.isExternal();
        if (masterProxy) {
            // The GENERALQUESTIONNAIRE security point for the current patient selects
            // apptquestionnaire; without it, appthistques is used.
            context = (WPUser.hasSecurityPointForPatient("GENERALQUESTIONNAIRE", WPUser.getCurrentUserOrNew().getPatientAt(getCurrentContextId())) ?
                    "apptquestionnaire" : "appthistques");
        }
        startSessionForContext(context, params, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
    }
}
