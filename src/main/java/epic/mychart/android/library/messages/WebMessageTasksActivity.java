package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Web view for a message task. The mode selects the server workflow, the title and the button
 * type.
 */
public class WebMessageTasksActivity extends JavaScriptWebViewActivity {
    /**
     * Creates and returns an Intent to display the contents of this activity
     *
     * @param context Context of where the intent is passed from
     * @param mode    the mode of activity to put into the intent
     * @param msgId   the id of the message to launch the webpage for
     * @param taskId  the id of the message task to launch the webpage for
     * @param orgInfo the Organization Information to log-in to
     */
    public static Intent createIntent(Context context, String mode, String msgId, String taskId, OrganizationInfo orgInfo) {
        // Returns null without a context, so callers must check the result.
        if (context == null)
            return null;

        Intent intent = new Intent(context, WebMessageTasksActivity.class);
        intent.putExtra(MODE_KEY, mode);
        intent.putExtra(MESSAGE_ID_KEY, msgId);
        intent.putExtra(TASK_ID_KEY, taskId);
        intent.putExtra(ORG_KEY, orgInfo);
        return intent;
    }

    //The mode that this activity is being called in
    protected String messageMode = null;

    private static final String MODE_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#modekey";
    private static final String MESSAGE_ID_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#messageidkey";
    private static final String TASK_ID_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#taskidkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebMessageTasksActivity#orgkey";

    @Override
    protected void handleWorkflowParam(String workflowType) {
        super.handleWorkflowParam(workflowType);
        // if questionnaire, exit when the user finishes the workflow
        if (messageMode.equalsIgnoreCase("Questionnaire") || messageMode.equalsIgnoreCase("HistoryQuestionnaire")) {
            finishWithResult(true);
        }
    }

    @Override
    protected void exitWorkflow() {
        // Steps back through web history first; the session is logged out only when no history
        // remains.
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
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        messageMode = intent.getStringExtra(MODE_KEY);
        String messageId = intent.getStringExtra(MESSAGE_ID_KEY);
        String taskId = intent.getStringExtra(TASK_ID_KEY);
        orgInfo = intent.getParcelableExtra(ORG_KEY);

        // With no organization, an empty one stands in so the isExternal and getOrganizationID
        // calls below do not fail.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo("", "", false);
        }

        // Both mode helpers call methods on the mode, so a missing mode is passed to them as an
        // empty string and the blank check below runs.
        buttonType = getModeType(messageMode == null ? "" : messageMode);
        webTitle = getModeTitle(messageMode == null ? "" : messageMode);

        loadingContainer = findViewById(R.id.Loading_Container);

        // A blank mode leaves no workflow to start, so a server error is shown instead.
        if (StringUtils.isBlank(messageMode)) {
            showServerError();
        } else {
            List<Parameter> params = new ArrayList<>();

            // Only non-empty ids are sent, so the page never receives empty "mid" or "task"
            // values.
            if (!TextHelper.isEmpty(messageId)) {
                params.add(new Parameter("mid", messageId));
            }

            if (!TextHelper.isEmpty(taskId)) {
                params.add(new Parameter("task", taskId));
            }
            startSessionForContext(messageMode, params, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
        }
    }

    // Button type used for the given mode
    protected int getModeType(String mode) {
        // Questionnaire modes map to 2, Ticket to 1, and all other modes to 0; comparisons ignore
        // case.
        if (mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase("HistoryQuestionnaire")) {
            return 2;
        } else if (mode.equalsIgnoreCase("Ticket")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Modes other than questionnaire and ticket get an empty title.
     */
    protected String getModeTitle(String mode) {
        if (mode.equalsIgnoreCase("Questionnaire") || mode.equalsIgnoreCase("HistoryQuestionnaire")) {
            return BaseFeatureType.QUESTIONNAIRES.getName(this);
        } else if (mode.equalsIgnoreCase("Ticket")) {
            return BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        } else {
            return "";
        }
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }
}
