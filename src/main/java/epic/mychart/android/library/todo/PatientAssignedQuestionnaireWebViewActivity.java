package epic.mychart.android.library.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity to show patient assigned questionnaires web view.
 */
public class PatientAssignedQuestionnaireWebViewActivity extends JavaScriptWebViewActivity {
    private String questionnaireId;
    private String taskId;
    private String taskInstant;

    /**
     * Reads the various parameters used for determining the questionnaire to display from the intent.
     *
     * @param intent The intent that started this activity
     */
    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // The meaning of button type 2 depends on JavaScriptWebViewActivity.
        buttonType = 2;
        this.webTitle = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        questionnaireId = intent.getStringExtra("svyQtn");
        taskId = intent.getStringExtra("taskID");
        taskInstant = intent.getStringExtra("taskInstant");

        // All three extras are needed to refresh the to-do item. taskInstant may be empty but not
        // null, because an empty value marks a persistent questionnaire.
        if (StringUtils.isBlank(questionnaireId) || TextHelper.isEmpty(taskId) || taskInstant == null) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("mode", "questionnaire"));
        params.add(new Parameter("link", "1"));
        params.add(new Parameter("src", "list"));
        params.add(new Parameter("svyQtn", questionnaireId));
        params.add(new Parameter("sourceActivity", "ToDo"));
        // The final argument to startWebSession is passed as true.
        startWebSession("custommode", params, true);
    }

    /**
     * Does nothing while logging out. Otherwise reads the 'qtnStatus' query parameter of the given URL:
     * "finished" submits the result and finishes, "cancelled" just finishes.
     *
     * @param parameter The URL to inspect.
     */
    @Override
    protected void handleWorkflowParam(String parameter) {
        // Pages that load during logout can report status, and handling it again would finish the
        // activity twice.
        if (logoutRequested) {
            // Nothing to do while logging out.
            return;
        }
        Uri uri = Uri.parse(parameter);
        String qtnStatus = uri.getQueryParameter("qtnStatus");
        if (qtnStatus != null) {
            if (qtnStatus.equals("finished")) {
                // The result is marked successful before the to-do list is refreshed and the
                // activity closes.
                finishWithResult(true);
                submitResultAndFinish();
            } else if (qtnStatus.equals("cancelled")) {
                logoutAndFinish();
                finish();
            }
        }
    }

    private void submitResultAndFinish() {
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider
                .getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoComponentAPI != null) {
            toDoComponentAPI.refreshToDoItems(ContextProvider.getInstance().getPatientContext(WebServer.getCurrentServer(), WPUser.getCurrentUser(), WPUser.getCurrentPatient()), PatientAssignedQuestionnaireWebViewActivity.this, taskId, taskInstant, 1, 0);
        }
        Intent resultData = new Intent();
        // An empty taskInstant is reported as a persistent questionnaire.
        resultData.putExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", taskInstant.isEmpty());
        setResult(Activity.RESULT_OK, resultData);
        logoutAndFinish();
        finish();
    }

    /**
     * Creates an intent to this class with the proper parameters.
     *
     * @param context         The context
     * @param questionnaireId The questionnaire identifier
     * @return created intent
     */
    public static Intent createIntent(Context context, String questionnaireId, String taskId, String taskInstant) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra("svyQtn", questionnaireId);
        intent.putExtra("taskID", taskId);
        intent.putExtra("taskInstant", taskInstant);
        return intent;
    }

    @Override
    protected void onInitialize() {
        setTitle(webTitle);
    }
}
