package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.webapp.LoginTokenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link MessageFragment} subclass used to display a message from the inbox.
 */
public class InboxMessageFragment extends MessageFragment {

    /**
     * Container view for the task links (tasks are only shown visible when {@link Message#getTasks()} is not empty).
     */
    protected View linksView;

    /**
     * Container for the {@link MessageTask task} rows. Only shown when Epic Mobile Web is available.
     */
    protected LinearLayout tasksContainer;

    /**
     * Text telling the user that the message has tasks.
     */
    protected TextView linkText;

    /**
     * The message listener to communicate with the containing activity.
     */
    private MessageListener listener;

    /**
     * Whether the message had already been read when the view was created.
     */
    private boolean replyDisabled;

    /**
     * Tracks whether or not a reply check is in the middle of validating a message.
     */
    private final AtomicBoolean replyInProgress = new AtomicBoolean();

    /**
     * Gets an instance of this fragment for the specified message ID.
     *
     * @param messageId          The message ID.
     * @param messageIdEncrypted Whether the message ID is encrypted or not.
     * @param organizationId     The organization ID for the message.
     * @return the fragment instance.
     */
    public static InboxMessageFragment newInstanceForMessageId(String messageId, boolean messageIdEncrypted, String organizationId) {
        // The argument keys here must match the ones read back in onCreate; the encrypted flag is
        // read into refreshOnLoad there.
        InboxMessageFragment frag = new InboxMessageFragment();
        Bundle args = new Bundle();
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", messageIdEncrypted);
        // A blank organization ID is left out of the bundle, so onCreate leaves
        // fallbackOrganizationId at whatever the parent class sets.
        if (!StringUtils.isBlank(organizationId)) {
            args.putString(".messages.MessageService#KEY_ORG_ID_", organizationId);
        }
        frag.setArguments(args);
        return frag;
    }

    /**
     * Gets the questionnaire type string for the given {@link MessageTask task}, used when opening the task.
     *
     * @param task The task in question.
     * @return the questionnaire string that will be used in requests.
     */
    @Nullable
    private String getQuestionnaireType(MessageTask task) {
        // Type 2 and 3 are the questionnaire kinds; any other type yields null, and scheduling
        // tasks (type 1) never reach this method.
        switch (task.getType()) {
            case 2:
                return "Questionnaire";
            case 3:
                return "HistoryQuestionnaire";
            default:
                return null;
        }
    }

    /**
     * Creates a fragment instance for the given {@link Message message}, stored in the fragment arguments.
     *
     * @param message The message to display.
     * @return the fragment instance for the given {@link Message message}.
     */
    public static InboxMessageFragment newInstance(Message message) {
        // Only the parcelled message is stored, so onCreate finds no message ID in the bundle and
        // messageId stays unset.
        InboxMessageFragment frag = new InboxMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onDeleteMessage(Message message) {
        // The delete is confirmed with the user first and then reported as removed from the inbox
        // folder.
        MessageService.confirmDelete(getContext(), message, MessageService.MessageFolder.INBOX, new MessageService.DeleteCallback() {
            @Override
            public void onSuccess(String organizationId) {
                if (listener == null || getFragmentManager() == null) {
                    return;
                }
                // When no back stack exists, this fragment was opened directly, so the whole
                // activity is closed instead of popping.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    //nothing to pop back to, so finish the activity
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    //otherwise notify the listener that the message left the folder
                    listener.onMessageFolderChanged(InboxMessageFragment.this.message, MessageService.MessageFolder.INBOX);
                    //finally pop back to the folder list fragment
                    getFragmentManager().popBackStack();
                }

            }

            // Failures are ignored here, so the fragment stays on screen unchanged.
            @Override
            public void onError(WebServiceResult error) {

            }
        });
    }

    /**
     * Shows that a reply cannot be sent for this message.
     *  @param message The message for the reply.
     */
    protected void showReplyUnavailable(final Message message) {
        // With no reply button in the layout there is nothing to hide and no snackbar is shown.
        if (replyButton == null) {
            return;
        }

        //if there's an issue, remove the responsibility of replying and let the user know about the issue
        replyButton.setVisibility(View.GONE);

        final View root = getView();
        if (root != null) {
            //Hold the reason to catch the user's eye
            new Handler(Looper.getMainLooper()).postDelayed(() -> showCannotReplySnackbar(root, message), 500L);
        }
    }

    private void showCannotReplySnackbar(View root, final Message message) {
        // LENGTH_INDEFINITE keeps the reason on screen until it is dismissed or replaced.
        Snackbar.make(root, getCannotReplyMessage(message), Snackbar.LENGTH_INDEFINITE).show();
    }

    private void onReplyClick(final Message message, View replyButton) {
        // Without the server check, reply opens straight away and the outcome is left to the
        // compose screen.
        if (!WPUser.hasFeature(EpicServicesAvailable2015.CheckMessageReply)) {
            openComposeReply(message);
            return;
        }

        // getAndSet blocks repeated taps from starting a second check while one is still running.
        if (replyInProgress.getAndSet(true)) {
            return;
        }

        // Every callback below hides this loading view again and clears replyInProgress, so a
        // failed check can be retried.
        loadingView.setVisibility(View.VISIBLE);
        MessageService.checkReply(message.getObjectId(), message.getOrganization(), new MessageService.ReplyCheckCallback() {
            @Override
            public void onReplyAllowed(String organizationId) {
                loadingView.setVisibility(View.GONE);
                replyInProgress.set(false);
                openComposeReply(message);
            }

            @Override
            public void onReplyNotAllowed(String organizationId) {
                // Marking the message keeps later binds from offering reply again.
                message.setCanBeReplied(false);
                loadingView.setVisibility(View.GONE);
                replyInProgress.set(false);
                showReplyUnavailable(message);
                View root = getView();
                if (root != null) {
                    Snackbar.make(root, getCannotReplyMessage(message), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(WebServiceResult error) {
                loadingView.setVisibility(View.GONE);
                replyInProgress.set(false);
            }
        });
    }

    /**
     * Gets a user-friendly message explaining why a message cannot be replied to.
     *
     * @param message The message for the reply.
     * @return a message explaining why replies can't be sent.
     */
    @Nullable
    private String getCannotReplyMessage(Message message) {
        // Holds the server note so it can be returned when no localized string is found.
        String cannotReplyString = null;
        int cannotReplyStringID;
        // Cross-deployment and closed-encounter reasons have no specific text and share the
        // generic string.
        switch (message.getNoReplyReason()) {
            case kNoReplyReasonWebMessage:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyReasonWebMessage;
                break;
            case kNoReplyReasonAutomatedMessage:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyAutomatedMessage;
                break;
            case kNoReplyReasonMarkedNoReply:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyMarkedNoReply;
                break;
            case kNoReplyReasonExpired:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyReasonExpired;
                break;
            case kNoReplyReasonMaintenance:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyMaintenance;
                break;
            case kNoReplyReasonCrossDeployment:
            case kNoReplyReasonClosedEncounter:
                cannotReplyStringID = R.string.wp_messagebody_cannotReplyGenericMessage;
                break;
            default:
                // Unknown reasons fall back to the server note and use the generic string only
                // when that note is blank.
                cannotReplyString = message.getNote();
                //Blank message, could also be an error
                if (StringUtils.isBlank(cannotReplyString)) {
                    //Use the generic message
                    cannotReplyStringID = R.string.wp_messagebody_cannotReplyGenericMessage;
                } else {
                    return cannotReplyString;
                }
        }

        // getString needs an attached context; when detached, the method returns the note or null.
        if (cannotReplyStringID != 0 && getContext() != null) {
            return getString(cannotReplyStringID);
        }
        return cannotReplyString;
    }

    /**
     * Opens the reply for the message.
     *
     * @param message The original message.
     */
    private void openComposeReply(Message message) {
        // The reply goes only to the original sender, so the provider list holds just that one
        // recipient.
        ArrayList<MessageRecipient> providers = new ArrayList<>(1);
        providers.add(message.getFromRecipient());
        // Copies the viewers into an ArrayList so they can be put into the intent as a
        // Serializable extra.
        ArrayList<MessageViewer> viewers = new ArrayList<>(message.getViewers());

        Intent openCompose = new Intent(getContext(), ComposeActivity.class);
        openCompose.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        // The value 1 in extras_fromActivity is read by ComposeActivity.
        openCompose.putExtra("extras_fromActivity", 1);
        openCompose.putExtra("extras_body", message.getBody());
        openCompose.putExtra("extras_providers", providers);
        openCompose.putExtra("extras_to_name", MessageUtils.getRecipientName(message.getToRecipient()));
        openCompose.putExtra("extras_subject", message.getSubject());
        openCompose.putExtra("extras_datesent", DateUtil.formatDateWithType(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        openCompose.putExtra("extras_original", message.getObjectId());
        openCompose.putExtra("extras_allow_attachments", message.getAllowAttachmentsForReply());
        openCompose.putExtra("extras_viewers", viewers);
        openCompose.putExtra("extras_msgOrganization", message.getOrganization());
        openCompose.putExtra("extras_viewers_userwpr", message.getUserWpr());
        openCompose.putExtra("extras_viewers_patientwpr", message.getPatientWpr());

        // If we can get the message type, send it to the activity
        if (message.getMessageType() != null) {
            // Only added when known; ComposeActivity must cope with this extra being absent.
            openCompose.putExtra("extras_original_message_type", message.getMessageType().getValue());
        }

        // Request code 3 marks the reply compose screen
        startActivityForResult(openCompose, 3);
    }

    /**
     * Expands the tasks view and populates it with task UI objects.
     *
     * @param message The message.
     */
    private void showTasks(Message message) {
        // Show the links view and container.
        linksView.setVisibility(View.VISIBLE);
        linksView.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        tasksContainer.setVisibility(View.VISIBLE);

        // Requires an attached activity; this is only called from bindMessage.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Clear all task views.
        tasksContainer.removeAllViews();

        // Tasks are split into buckets so the list shows: scheduling, questionnaire, completed,
        // then unavailable.
        List<MessageTask> sortedTasks = new ArrayList<>();
        List<MessageTask> completedTasks = new ArrayList<>();
        List<MessageTask> unavailableTasks = new ArrayList<>();
        List<MessageTask> schedulingTasks = new ArrayList<>();
        List<MessageTask> questionnaireTasks = new ArrayList<>();

        for (final MessageTask task : message.getTasks()) {
            if (task.isCompleted()) {
                completedTasks.add(task);
            } else {
                boolean available = canPerformTask(task);
                int taskType = task.getType();
                // A type of -1 or a missing security point makes a task unavailable, even when its
                // type is known.
                if (!available || taskType == -1) {
                    unavailableTasks.add(task);
                } else if (taskType == 1) {
                    schedulingTasks.add(task);
                } else {
                    questionnaireTasks.add(task);
                }
            }
        }

        // Order of tasks
        //   Scheduling
        //   Questionnaire
        //   Completed
        //   Not Available
        sortedTasks.addAll(schedulingTasks);
        sortedTasks.addAll(questionnaireTasks);
        sortedTasks.addAll(completedTasks);
        sortedTasks.addAll(unavailableTasks);

        // Go through all the tasks and load them
        for (final MessageTask task : sortedTasks) {
            // Availability is checked again per row because the buckets keep only the order, not
            // the state.
            boolean available = canPerformTask(task);
            boolean completed = task.isCompleted();
            int taskType = task.getType();
            View taskView = inflater.inflate(R.layout.wp_msg_task_row, tasksContainer, false);
            TextView nameView = taskView.findViewById(R.id.wp_MessageTask_Name);
            String taskName = task.getName();

            @DrawableRes int iconId;
            // Stays 0 for completed and unavailable rows, which leaves the action button hidden.
            @StringRes int buttonTextId = 0;

            boolean taskClickable = true;
            if (completed) {
                nameView.setText(taskName);
                iconId = R.drawable.wp_messagetask_complete;
                taskClickable = false;
            } else if (available && taskType != -1) {
                if (taskType == 1) {
                    iconId = R.drawable.wp_messagetask_appointment;
                    buttonTextId = R.string.wp_message_tasks_schedule;
                } else {
                    iconId = R.drawable.wp_messagetask_questionnaire;
                    buttonTextId = R.string.wp_message_tasks_answer;
                }
                nameView.setText(taskName);
            } else {
                // For unavailable tasks the name is swapped for a generic label chosen by type;
                // any type other than 1 counts as a questionnaire.
                if (taskType == 1) {
                    nameView.setText(R.string.wp_messagebody_tasks_unavailable_scheduling);
                } else {
                    nameView.setText(R.string.wp_messagebody_tasks_unavailable_questionnaire);
                }

                nameView.setTextColor(getResources().getColor(R.color.wp_message_task_unavailable, null));
                iconId = R.drawable.wp_messagetask_unavailable;
                taskClickable = false;
            }

            // For an external organization where external actions are not allowed, the row only
            // shows the explanation dialog on click.
            if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)
                    && message.getOrganization().isExternal()
                    && !ActivityUtils.isExternalActionAllowed()) {
                taskClickable = false;
            }

            ImageView taskIcon = taskView.findViewById(R.id.wp_message_task_icon);
            // Only clickable rows get the theme tint; other rows keep the plain drawable.
            if (taskClickable) {
                // Only need to tint the task icon.
                Context context = getContext();
                Drawable icon = context.getDrawable(iconId);
                UiUtil.tintDrawable(getContext(), icon);
                taskIcon.setImageDrawable(icon);
            } else {
                taskIcon.setImageResource(iconId);
            }

            if (buttonTextId != 0) {
                TextView btnText = taskView.findViewById(R.id.wp_message_task_button_text);
                btnText.setText(buttonTextId);
                // Same external-organization rule as the row: the button is greyed instead of
                // branded.
                if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)
                        && message.getOrganization().isExternal()
                        && !ActivityUtils.isExternalActionAllowed()) {
                    btnText.setTextColor(getResources().getColor(R.color.wp_DisabledButtonColor, null));
                } else {
                    IPETheme theme = ContextProvider.getCurrentTheme();
                    if (theme != null) {
                        btnText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    }
                }
                btnText.setVisibility(View.VISIBLE);
            }

            // Add this view to the task container.
            tasksContainer.addView(taskView);

            // Every row gets a listener, even when not clickable, so onTaskClick can explain why
            // nothing opens.
            taskView.setOnClickListener((v) -> onTaskClick(message, completed, available, taskType, task, v));
        }
    }

    /**
     * Performs click action on given task view.
     */
    private void onTaskClick(final Message message, boolean isCompleted, boolean available, int taskType, final MessageTask task, View v) {
        // Checked first so external restrictions take priority over completed and unavailable
        // messages.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER)
                && message.getOrganization().isExternal()
                && !ActivityUtils.isExternalActionAllowed()) {
            DialogHelper.showMessageDialog(getContext(), getString(R.string.wp_messagebody_external_task_body, message.getOrganization().getOrganizationName()));
        } else if (isCompleted) {
            Snackbar.make(v, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
        } else if (!available || taskType == -1) {
            DialogHelper.showAlertDialog(getContext(),
                    R.string.wp_messagebody_unavailable_alert_title,
                    R.string.wp_messagebody_tasks_unavailable);
        } else {
            openTask(task, message.getOrganization());
        }
    }

    /**
     * Displays the given task.
     *
     * @param task The task to display.
     */
    private void openTask(MessageTask task, @Nullable OrganizationInfo orgId) {
        // Returns quietly when the fragment is detached.
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (task.getType() == 1) {
            HashMap<String, String> params = new HashMap<>();
            // With a ticket and ticket scheduling enabled, mid and task are added only when
            // present; otherwise both are always sent.
            if (task.getTicketId() != null && WPUser.hasFeature(EpicServicesAvailable2017.TICKET_SCHEDULING)) {
                params.put("ticketId", task.getTicketId());
                if (!StringUtils.isBlank(message.getObjectId())) {
                    params.put("mid", message.getObjectId());
                    if (!StringUtils.isBlank(task.getObjectId())) {
                        params.put("task", task.getObjectId());
                    }
                }
            } else {
                params.put("mid", message.getObjectId());
                params.put("task", task.getObjectId());
            }

            // External organizations pass their ID so scheduling opens within that organization.
            if (orgId != null && orgId.isExternal() && !StringUtils.isBlank(orgId.getOrganizationID())) {
                params.put("h2g_org_id", orgId.getOrganizationID());
            }
            String url = DeepLinkManager.getDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params);

            // Only a successful deep link returns early; any other result falls through to the
            // error snackbar.
            if (DeepLinkManager.executeUrl(context, url) == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                return;
            }
        } else {
            // Get the questionnaire type.
            String type = getQuestionnaireType(task);
            // Open task and wait for result.
            Intent intent = WebMessageTasksActivity.createIntent(getContext(),
                    type,
                    message.getObjectId(),
                    task.getObjectId(),
                    orgId);
            // 0 means an unknown type, so no activity is started and the error snackbar shows.
            int requestCode = getTaskRequestCode(task);
            if (intent != null && requestCode != 0) {
                startActivityForResult(intent, requestCode);
                return;
            }
        }

        // If anything fails, show a snackbar to the user.
        View root = getView();
        if (root != null) {
            Snackbar.make(root, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Retrieves the request code for a task based off its type.
     *
     * @param task The task to get request code for.
     * @return the request code, or 0 if it's not an expected type.
     */
    private int getTaskRequestCode(MessageTask task) {
        // These codes are matched in onPostLoginActivityResult: 1 is scheduling, 2 is either
        // questionnaire.
        switch (task.getType()) {
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Returns a boolean describing if the user can perform the task specified.
     *
     * @param task The task that the user wants to see if they can perform.
     */
    private boolean canPerformTask(MessageTask task) {
        // Any type other than 1, 2 or 3 can never be performed.
        switch (task.getType()) {
            case 1:
                return MyChartPerson.hasSecurityPoint("MSGAPPT", WPUser.getCurrentPerson());

            case 2:
                return MyChartPerson.hasSecurityPoint("GENERALQUESTIONNAIRE", WPUser.getCurrentPerson());

            case 3:
                return MyChartPerson.hasSecurityPoint("HISTORYQUESTIONNAIRE", WPUser.getCurrentPerson());

            default:
                return false;
        }
    }

    private void showReplyButton(Message message) {
        if (replyButton == null) {
            return;
        }

        // Get the ImageView and make it visible so a user can click on it to reply.
        replyButton.setVisibility(View.VISIBLE);
        // Each bind replaces the listener, so it always uses the latest message.
        replyButton.setOnClickListener(v -> onReplyClick(message, v));
    }

    /**
     * Hides the task links view.
     */
    private void hideTasks() {
        linksView.setVisibility(View.GONE);
    }

    @Override
    protected void bindMessage() {
        super.bindMessage();

        // With mobile web, each task is listed; without it, only a note that tasks exist is shown.
        if (LoginTokenManager.isMobileOptimizedWebAvailable()) {
            if (!message.getTasks().isEmpty()) {
                // Load up provided tasks into our expanded view.
                showTasks(message);
            } else {
                // Hide the links view since there aren't any tasks to show.
                hideTasks();
            }
        } else if (message.getHasIncompleteTask()) {
            // Show the task container and the text view that tells the user tasks are available.
            linksView.setVisibility(View.VISIBLE);
            linkText.setVisibility(View.VISIBLE);
            linkText.setText(R.string.wp_messagebody_hastask);
        } else {
            hideTasks();
        }

        // Only a message that was unread when the view was created triggers the alert refresh and
        // the received callback.
        if (!replyDisabled) {
            // Update any alerts tied to this message.
            AlertManager.getInstance().refreshPatient(getContext(), WPUser.getCurrentPatient());
            listener.onMessageReceived(message);
        }

        // Only notify the listener once every task is completed.
        for (MessageTask task : this.message.getTasks()) {
            if (!task.isCompleted()) {
                return;
            }
        }

        listener.onMessageDeleted(this.message);
    }

    /**
     * Allows {@link Fragment} to be initialized.
     *
     * @param context The host context to attach to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement MessageListener; otherwise attaching fails at once.
        if (context instanceof MessageListener) {
            listener = (MessageListener) context;
        } else {
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageListener.class.getName());
        }
    }

    /**
     * Reads the message arguments when the fragment is created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        folder = MessageService.MessageFolder.INBOX;
        Bundle bundle = getArguments();

        if (bundle != null) {
            messageId = bundle.getString(".messages.MessageService#KEY_MESSAGE_ID");
            refreshOnLoad = bundle.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");
            if (bundle.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                fallbackOrganizationId = bundle.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    /**
     * Allows {@link Fragment} to be removed.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so callbacks arriving after detach cannot reach the old activity; such callbacks
        // would then fail on null.
        listener = null;
    }

    /**
     * Allows the {@link Fragment} to get results from a {@link FragmentActivity}.
     *
     * @param requestCode The original request code used.
     * @param resultCode  The resulting code.
     * @param data        The resulting data.
     */
    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Check request code.
        if (requestCode == 2 || requestCode == 1) {
            // Check result was successful.
            if (resultCode == Activity.RESULT_OK) {
                // Hide reply button because we don't know yet whether the user will be able to reply.
                if (replyButton != null) {
                    replyButton.setVisibility(View.INVISIBLE);
                }
                // The content is hidden until loadMessage rebinds it with the updated task state.
                scrollView.setVisibility(View.INVISIBLE);
                // Reload the message now that a task was completed.
                loadMessage();
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_CANCELED) {
            // Check to see if a reply wasn't sent because replying was not allowed.
            if (data != null && data.getBooleanExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false)) {
                Message message = this.message;
                message.setCanBeReplied(false);
                showReplyUnavailable(message);
            }
        }
    }

    /**
     * Called when the view has just been created.
     *
     * @param view               The fragment view.
     * @param savedInstanceState The saved instance state to use.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linksView = rootView.findViewById(R.id.MessageBody_Links);
        linkText = rootView.findViewById(R.id.MessageBody_LinkText);

        tasksContainer = rootView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        if (message != null) {
            // Read state is captured once here, before bindMessage, so a message marked read while
            // loading still counts as new.
            replyDisabled = message.getRead();
        }
    }

    /**
     * Provides a hook for subclasses to do something with the message once it has been bound.
     */
    @Override
    protected void onMessageBound() {
        Message message = this.message;
        // External organizations also need external actions to be allowed before a reply can be
        // offered.
        if (WPUser.hasFeature(EpicServicesAvailable2017.HAPPY_TOGETHER) && message.getOrganization().isExternal()) {
            if (ActivityUtils.isExternalActionAllowed() && message.getCanBeReplied()) {
                showReplyButton(message);
            } else {
                // Else show why they cannot reply
                showReplyUnavailable(message);
            }
        } else {
            if (message.getCanBeReplied()) {
                // The message can be replied.
                //  Get the ImageView and make it visible so a user can click on it to reply.
                showReplyButton(message);
            } else {
                // The message can't be replied,
                //  Show why they cannot reply
                showReplyUnavailable(message);
            }
        }
    }
}
