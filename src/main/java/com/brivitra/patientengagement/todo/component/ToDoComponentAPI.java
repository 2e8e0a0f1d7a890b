package com.brivitra.patientengagement.todo.component;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ToDoComponentAPI implements IToDoComponentAPI {

    // region Helper Functions

    private MyChartWebViewFragment buildWebViewFragment(PatientContext pContext, Context context,
                                                        boolean buildSettings, String ltkId, String ltkInstant,
                                                        String view, boolean suggested) {
        // Builds a To Do web fragment and picks at most one set of query parameters in fixed
        // priority: settings, then suggested tasks, then a specific task, then a named view. For
        // example, an edit request with isSuggested true sends only suggestedTasks=1 and drops the
        // task id. A task id is sent only when both the id and the instant are non-empty. With
        // none of these, no parameters are sent.
        ToDoWebViewFragmentManager fragmentManager = new ToDoWebViewFragmentManager(pContext);

        List<Parameter> params = new ArrayList<Parameter>();

        if (buildSettings) {
            params.add(new Parameter("view", "tasks"));
            params.add(new Parameter("overdue", "true"));
        } else if (suggested) {
            params.add(new Parameter("suggestedTasks", "1"));
        } else if (!StringUtils.isNullOrEmpty(ltkId) && !StringUtils.isNullOrEmpty(ltkInstant)) {
            params.add(new Parameter("taskId", ltkId));
            params.add(new Parameter("taskInstant", ltkInstant));
        } else if (!StringUtils.isNullOrEmpty(view)) {
            params.add(new Parameter("view", view));
        }

        MyChartWebViewFragment fragment =
                MyChartWebViewFragment.newInstanceWithOptions(
                        new MyChartWebArgs(pContext, pContext, "todo", params, new PEOrganizationInfo()),
                        fragmentManager, TodoUtil.getTodoTitle(context),
                        MyChartWebViewFragment.ButtonStyle.CLOSE, true);

        Bundle args = fragment.getArguments();
        if (args != null) {
            args.putParcelable("ToDo_PatientContext", pContext);
        } else {
            args = new Bundle();
            args.putParcelable("ToDo_PatientContext", pContext);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Decides web versus native screens. A missing organization counts as not enabled, which
     * selects the native path.
     */
    private boolean isToDoWebEnabled(PatientContext pContext) {
        IPEOrganization organization = pContext.getOrganization();

        if (organization == null ||
                !organization.isFeatureAvailable(SupportedFeature.MO_TO_DO) ||
                !organization.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return false;
        }

        return true;
    }

    // endregion

    // region IToDoComponentAPI Functions

    @Override
    public ComponentAccessResult getToDoAccess(PatientContext pContext) {
        // The notification check returns NOT_AUTHENTICATED for a null organization, so
        // getOrganization() below is only reached with a non-null organization.
        ComponentAccessResult casr = getToDoNotificationAccess(pContext);
        if (casr != ComponentAccessResult.ACCESS_ALLOWED) {
            return casr;
        }

        // Any one of these three features is enough to open the full To Do screen.
        if (pContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO) ||
                pContext.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS) ||
                pContext.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        } else {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
    }

    @Override
    public Fragment createToDoFragment(PatientContext pContext, Context context, boolean changesView) {
        if (isToDoWebEnabled(pContext)) {
            // The changes view maps to view=changes; otherwise view is null and
            // buildWebViewFragment sends no parameters.
            return buildWebViewFragment(pContext, context, false, null, null, (changesView) ? "changes" : null, false);
        } else {
            return ToDoComponentHostFragment.createFragment(pContext, changesView, false, false);
        }
    }

    @Override
    public ComponentAccessResult getToDoListAccess(PatientContext pContext) {
        ComponentAccessResult casr = getToDoNotificationAccess(pContext);
        if (casr != ComponentAccessResult.ACCESS_ALLOWED) {
            return casr;
        }

        // The list screen needs the MO_TO_DO feature specifically, unlike getToDoAccess, which
        // accepts any of three features.
        if (pContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        } else {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
    }

    @Override
    public MyChartWebViewFragment createToDoWebFragment(PatientContext pContext, Context context, String changeId, String changeDat) {

        List<Parameter> params = new ArrayList<Parameter>();
        params.add(new Parameter("view", "changes"));
        params.add(new Parameter("changeId", changeId));
        params.add(new Parameter("changeDAT", changeDat));

        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(pContext, pContext, "todochangedetails", params, new PEOrganizationInfo()),
                new ToDoWebViewFragmentManager(pContext),
                TodoUtil.getTodoTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult getToDoDetailAccess(PatientContext pContext) {
        ComponentAccessResult casr = getToDoNotificationAccess(pContext);
        if (casr != ComponentAccessResult.ACCESS_ALLOWED) {
            return casr;
        }

        // The detail screen is gated by TO_DO_PROGRESS after the shared notification check.
        if (pContext.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS)) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        } else {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
    }

    @Override
    public Bundle buildToDoArgs(PatientContext pContext, Context context, String changeId, String changeDat, boolean isMyAlertsSecured) {
        // Builds fragment arguments instead of a fragment: the web args, the title and the CLOSE
        // button style's int value under string keys, so the caller decides when to create the
        // fragment.
        String changeIdEncoded;
        String changeDatEncoded;
        try {
            // Both values are URL-encoded as UTF-8 before going into the parameters. UTF-8 is a
            // standard Java charset, so the catch that returns null handles only a checked
            // exception the API declares.
            changeIdEncoded = URLEncoder.encode(changeId, "UTF-8");
            changeDatEncoded = URLEncoder.encode(changeDat, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("view", "changes"));
        params.add(new Parameter("changeId", changeIdEncoded));
        params.add(new Parameter("changeDAT", changeDatEncoded));
        // Sent as "1" or "0" so the page knows whether the change data came through secured
        // alerts.
        params.add(new Parameter("isEncrypted", isMyAlertsSecured ? "1" : "0"));

        MyChartWebArgs webArgs = new MyChartWebArgs(pContext, pContext, "todochangedetails", params);
        Bundle args = new Bundle();
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        args.putString("MyChartWebViewFragment.KEY_TITLE", TodoUtil.getTodoTitle(context));
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        return args;
    }

    @Override
    public void refreshToDoItems(PatientContext pContext, final Context activityContext,
                                 String encType, String filterType, final int todoCount,
                                 int changesCount) {
        // Without a patient, no request is sent and no error is shown.
        if (pContext == null || pContext.getPatient() == null) {
            return;
        }

        // Listeners are attached on the returned request before run() starts it. A successful
        // reply is ignored; a failure shows a long toast only when an activity context was
        // supplied.
        TaskServiceProvider.getInstance().putTask(pContext, encType, filterType, todoCount, changesCount)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        if (activityContext != null) {
                            ToastUtil.makeText(activityContext, R.string.wp_todo_service_puttask_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }).run();
    }

    @Override
    public ComponentAccessResult getToDoSummaryAccess(PatientContext pContext) {

        // Differs from the other checks: it handles a null context or organization itself. It also
        // folds every non-allowed notification result into MISSING_SERVER_UPDATE. For example, a
        // patient with no granting point gets MISSING_SERVER_UPDATE here rather than
        // MISSING_SECURITY.
        if (pContext != null && pContext.getOrganization() != null) {
            ComponentAccessResult casr = getToDoNotificationAccess(pContext);
            if (casr == ComponentAccessResult.ACCESS_ALLOWED &&
                    pContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS)) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            } else {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Override
    public Fragment createToDoListFragment(PatientContext pContext, Context context) {
        if (isToDoWebEnabled(pContext)) {
            // Opens the web page at view=progress, or the native host with its last flag set.
            return buildWebViewFragment(pContext, context, false, null, null, "progress", false);
        } else {
            return ToDoComponentHostFragment.createFragment(pContext, false, false, true);
        }
    }

    @Override
    public MyChartWebViewFragment createToDoDetailWebFragment(PatientContext pContext, Context context, String ltkId, String ltkInstant, int source) {

        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("ltkID", ltkId));
        params.add(new Parameter("ltkInstant", ltkInstant));

        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(pContext, pContext, "linktask", params, new PEOrganizationInfo()),
                new ToDoWebViewFragmentManager(pContext, source),
                TodoUtil.getTodoTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public Fragment createToDoSettingsFragment(PatientContext pContext, Context context) {
        if (isToDoWebEnabled(pContext)) {
            // Passing buildSettings true makes the page open with view=tasks and overdue=true,
            // whatever the other arguments are.
            return buildWebViewFragment(pContext, context, true, null, null, null, false);
        } else {
            return ToDoComponentHostFragment.createSettingsFragment(pContext);
        }
    }

    @Override
    public Fragment createToDoHistoryFragment(PatientContext pContext, Context context) {
        if (isToDoWebEnabled(pContext)) {
            // The history screen maps to view=managereminders on the web path.
            return buildWebViewFragment(pContext, context, false, null, null, "managereminders", false);
        } else {
            return ToDoComponentHostFragment.createFragment(pContext, false, true, false);
        }
    }

    @Override
    public Fragment createToDoEditFragment(PatientContext pContext, Context context, String ltkId, String ltkInstant, boolean isSuggested) {
        if (isToDoWebEnabled(pContext)) {
            // On the web path, isSuggested takes priority over the task id and instant, as set by
            // the order in buildWebViewFragment.
            return buildWebViewFragment(pContext, context, false, ltkId, ltkInstant, null, isSuggested);
        } else {
            return ToDoComponentHostFragment.createEditFragment(pContext, ltkId, ltkInstant);
        }
    }

    @Override
    public void openToDoItem(PatientContext pContext, final Context activityContext, String changeDAT,
                             String changeId, boolean viewed) {
        TaskServiceProvider.getInstance().updateChangeViewed(pContext, changeDAT, changeId, viewed)
                .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                    @Override
                    public void onWebServiceComplete(SingleWebServiceResponse response) {
                        if (response.isSuccess()) {
                            TodoUtil.showMyChartRef(activityContext);
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                    }
                }).run();
    }

    @Override
    public ComponentAccessResult getToDoNotificationAccess(PatientContext pContext) {
        //Access is granted by the assigned tasks or patient created tasks points. Without the home
        //page feature, the health reminder, appointment review or upcoming orders points also grant it.
        if (pContext == null || pContext.getPatient() == null || pContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else {
            // Turns true only when at least one granting point is found.
            boolean security = false;

            if (TodoUtil.hasAssignedTasksPoint(pContext) || TodoUtil.isPatientCreatedTaskEnabled(pContext)) {
                security = true;
            }

            // The fallback points are consulted only when neither primary point granted access and
            // the organization lacks HOME_PAGE. For example, with HOME_PAGE on and only health
            // reminders viewable, access stays denied.
            if (!security && !pContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                if (TodoUtil.canViewHealthReminders(pContext) || TodoUtil.canReviewAppointment(pContext) ||
                        TodoUtil.canViewUpcomingOrders(pContext)) {
                    security = true;
                }
            }

            // Results come in a fixed order: NOT_AUTHENTICATED, then MISSING_SECURITY when no
            // point grants access, then ACCESS_ALLOWED or MISSING_SERVER_UPDATE depending on the
            // TO_DO feature.
            if (security) {
                if (pContext.getOrganization().isFeatureAvailable(SupportedFeature.TO_DO)) {
                    return ComponentAccessResult.ACCESS_ALLOWED;
                } else {
                    return ComponentAccessResult.MISSING_SERVER_UPDATE;
                }
            } else {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }
    }


    // endregion
}
