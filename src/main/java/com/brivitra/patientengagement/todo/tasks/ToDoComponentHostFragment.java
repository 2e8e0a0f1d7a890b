/*
 * Hosts the to-do screen as a tab container, with the task list, changes and progress screens as
 * child fragments and a bottom navigation bar that switches between them; the "more" item opens a
 * bottom sheet instead. Data fragments added without a view load the tasks, time zone, changes and
 * progress, then call back into this host, which forwards the results to the visible children and
 * refreshes the badges. Patient data is kept in pending fields and applied at once, or in onResume
 * if the state is already saved. onAttach must capture the component host, onCreate builds the
 * children and the bottom sheet, and onCreateView then uses both. The host also shows the time
 * zone prompt and the admission banner, applies deep links, and opens drilldowns and questionnaire
 * activities whose results come back through onTaskResult and onActivityResult.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.bottomsheet.BottomSheetOptions;
import com.brivitra.patientengagement.todo.bottomsheet.ToDoBottomSheet;
import com.brivitra.patientengagement.todo.changes.ToDoChangesFragment;
import com.brivitra.patientengagement.todo.component.TaskServiceProvider;
import com.brivitra.patientengagement.todo.component.ToDoComponentFragment;
import com.brivitra.patientengagement.todo.models.FrequencyInfo;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.RequestType;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.ToDoDataHolder;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.progress.ProgressFragment;
import com.brivitra.patientengagement.todo.progress.ProgressFragment2;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTaskEditor;
import com.brivitra.patientengagement.todo.ptcreatedtasks.PatientCreatedTasksFragment;
import com.brivitra.patientengagement.todo.questionnaires.QuestionnaireListFragment;
import com.brivitra.patientengagement.todo.reminders.ManageRemindersFragment;
import com.brivitra.patientengagement.todo.reminders.NotificationSettingsFragment;
import com.brivitra.patientengagement.todo.shared.BottomNavigationView;
import com.brivitra.patientengagement.todo.shared.IntValueListener;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

/**
 * Implements the listener interfaces its children and data fragments call back through. Many of
 * these callbacks use dataFragment, taskFragment, changesFragment or bottomSheet without a null
 * check, so they rely on onCreate having already set those fields.
 */
public class ToDoComponentHostFragment extends Fragment
        implements ToDoTasksFragment.ToDoDataListener,
        IntValueListener, ToDoTasksFragment.ToDoChangesListener,
        ToDoChangesFragment.ChangesHost, ProgressFragment.ProgressListener,
        ProgressFragment.CountTableProvider, ProgressFragment2.ProgressDataProvider, TaskActionListener,
        ToDoBottomSheet.BottomSheetListener, ToDoTasksFragment.ToDoTaskListListener,
        QuestionnaireListFragment.TaskListHost {
    public enum ToDoTab {
        UNKNOWN(0),
        TODO_ACTIVITY(1),
        TODO_CHANGES_ACTIVITY(2),
        TODO_PROGRESS_ACTIVITY(3),
        TODO_MORE_MENU(4);

        ToDoTab(int value) {
            this.value = value;
        }

        /**
         * Returns the same number as getValue; newInstance uses it when writing the tab into the
         * arguments.
         */
        static int toValue(ToDoTab tab) {
            return tab.value;
        }

        public static ToDoTab fromInt(int tabTypeValue) {
            for (ToDoTab tab : ToDoTab.values()) {
                if (tab.getValue() == tabTypeValue) {
                    return tab;
                }
            }
            return ToDoTab.UNKNOWN;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Set in onAttach. The drilldown methods check both the reference and get() and do nothing
     * when either is null.
     */
    private WeakReference<IComponentHost> host;
    private ToDoTasksFragment dataFragment;
    /**
     * The visible task list in the wp_todo_fragment container. applyPendingData only passes data
     * to it while isAdded() is true.
     */
    private ToDoHostFragment taskFragment;
    /**
     * Visible changes list in wp_todo_changes_fragment. Its unread count feeds the changes badge,
     * and its overdue state controls the task animations.
     */
    private ToDoChangesFragment changesFragment;
    /**
     * Shown only after applyPendingData receives non-null patient data, and hidden again when the
     * data is null.
     */
    private BottomNavigationView bottomNavigation;
    /**
     * Built in onCreate before any view exists. onCreateView binds it to the inflated view, and
     * onStart and onStop forward to it.
     */
    private ToDoBottomSheet bottomSheet;

    /* Progress Members */
    private FrameLayout progressContainer;
    /**
     * Set only when the organization has TO_DO_PROGRESS; otherwise it stays null. refreshData and
     * onTaskResult check it for null, but the other progress provider methods do not.
     */
    private ProgressFragment progressDataFragment;
    /**
     * Visible progress screen. Like progressContainer, it exists only when progress is enabled,
     * and the progress tab is only added to the menu in that case.
     */
    private ProgressFragment2 progressFragment;

    /* Container Views */
    private FrameLayout taskContainer;
    /**
     * Looked up in onCreateView. progressContainer is only assigned when progressEnabled is true,
     * which is why the switch logic guards every use of it.
     */
    private FrameLayout changesContainer;

    /**
     * Starts as UNKNOWN and is filled from the tab argument in the first onCreateView. It is not
     * written to the saved state, so a recreated fragment takes its tab from the arguments again.
     */
    private ToDoTab currentTab = ToDoTab.UNKNOWN;
    /**
     * Holds the banner dialog weakly so the fragment does not keep it alive. onDataError dismisses
     * it through this reference before finishing the activity.
     */
    private WeakReference<AlertDialog> alertDialogRef;
    /**
     * Registered in onCreateView for the patient-alert-invalidated broadcast and unregistered in
     * onDestroy. Each broadcast only recomputes the two badges.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadges();
        }
    };
    /**
     * Read from the organization in onCreate. When false, checkTimeZoneDifference returns at once.
     */
    private boolean timeZoneCustomizationEnabled = false;
    /**
     * Saved and restored through the instance state, so the time zone prompt or toast appears at
     * most once per screen, even after recreation.
     */
    private boolean hasCheckedTimeZone = false;
    /**
     * Also saved in the instance state, so showBanner shows the ED or admission dialog only once.
     */
    private boolean hasDisplayedAdmissionBanner = false;
    /**
     * Computed in onCreate and again in setupChildFragments from the same organization feature. It
     * decides whether the progress children, container and menu item exist.
     */
    private boolean progressEnabled = false;
    /**
     * Saved in the instance state, so the deep link filter or future toggle runs only for the
     * first data applied.
     */
    private boolean hasTriggeredDeepLink = false;
    /**
     * True when setData arrived after the state was saved. onResume then calls applyPendingData.
     */
    private boolean dataPendingApply = false;

    // Data held back until it can be applied, used while the fragment's state is saved
    private TaskList pendingPatientData = null;
    /**
     * Set together with pendingPatientData in setData. applyPendingData clears both at its end,
     * whether or not the data reached the task fragment.
     */
    private TimeZoneSetting pendingTimeZoneSetting = null;

    @Override
    public void onValueChanged(int newValue) {
        ToDoTab newTab = ToDoTab.fromInt(newValue);

        // currentTab is left unchanged here, so when the sheet collapses, restoreSelectedTab
        // selects the previous tab's item again.
        if (newTab == ToDoTab.TODO_MORE_MENU) {
            // The "more" menu item is actually just a button to expand the bottom sheet
            bottomSheet.prepare();
            bottomSheet.show();
            return;
        }
        // Choosing a real tab while the sheet is open closes the sheet before the switch.
        if (bottomSheet.isExpanded()) {
            bottomSheet.collapse();
        }

        if (currentTab != newTab) {
            if (currentTab == ToDoTab.TODO_ACTIVITY) {
                animateViewVisibility(R.anim.wp_2do_fade_out, taskContainer, View.INVISIBLE);

            }
            else if (currentTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                animateViewVisibility(R.anim.wp_2do_fade_out, changesContainer, View.INVISIBLE);
            }
            else if (currentTab == ToDoTab.TODO_PROGRESS_ACTIVITY) {
                animateViewVisibility(R.anim.wp_2do_fade_out, progressContainer, View.INVISIBLE);
                // The progress screen is told to show error toasts only while its tab is the
                // visible one.
                progressFragment.setShowErrorToasts(false);
            }

            if (newTab == ToDoTab.TODO_ACTIVITY) {
                // The container is made VISIBLE before the fade-in starts, because it was left
                // INVISIBLE when its last fade-out ended and would otherwise not be drawn.
                taskContainer.setVisibility(View.VISIBLE);
                animateViewVisibility(R.anim.wp_2do_fade_in, taskContainer, View.VISIBLE);
            }
            else if (newTab == ToDoTab.TODO_CHANGES_ACTIVITY) {
                changesContainer.setVisibility(View.VISIBLE);
                animateViewVisibility(R.anim.wp_2do_fade_in, changesContainer, View.VISIBLE);
            }
            else if (newTab == ToDoTab.TODO_PROGRESS_ACTIVITY){
                progressContainer.setVisibility(View.VISIBLE);
                progressFragment.setShowErrorToasts(true);
                // Calls the child's onResume directly, outside the lifecycle, so its resume work
                // runs again each time this tab is selected.
                progressFragment.onResume();
                animateViewVisibility(R.anim.wp_2do_fade_in, progressContainer, View.VISIBLE);
            }
            currentTab = newTab;
        }
    }

    /**
     * Writes the patient context, tab and deep link values into the arguments. deepLinkToFuture is
     * stored under the deepLinkOverdue key. applyPendingData uses the task ID and instant when
     * both are non-blank, and otherwise passes this boolean to onFutureToggled.
     */
    public static Fragment newInstance(PatientContext patientContext, ToDoTab todoTab,
                                       @NonNull String deepLinkTaskID, @NonNull String deepLinkTaskInstant
                                       , @NonNull Boolean deepLinkToFuture) {
        Fragment fragment = new ToDoComponentHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putInt("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey", ToDoTab.toValue(todoTab));
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", deepLinkTaskID);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", deepLinkTaskInstant);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", deepLinkToFuture);

        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstance(PatientContext patientContext, ToDoTab todoTab) {
        // The empty ID and instant fail the deep link check. Because the overdue key is still
        // present, the first data applied calls onFutureToggled(false).
        return newInstance(patientContext, todoTab, "", "", false);
    }

    public static Fragment newTasksInstance(PatientContext patientContext) {
        // Opens on the tasks tab, and the first data applied calls onFutureToggled(true).
        return newInstance(patientContext, ToDoTab.TODO_ACTIVITY, "", "", true);
    }

    /**
     * The native to-do screen ToDoComponentAPI opens: the component fragment that places this host
     * (on the changes or progress tab, or with the reminders screen when the history is asked for)
     * under the tag its child screens look it up by.
     */
    public static Fragment createFragment(PatientContext patientContext, boolean changesView, boolean historyView,
                                          boolean progressView) {
        return ToDoComponentFragment.newInstanceWithOptions(patientContext, changesView, historyView, progressView);
    }

    public static Fragment createSettingsFragment(PatientContext patientContext) {
        return NotificationSettingsFragment.newInstance(patientContext);
    }

    /** The to-do screen deep-linked to one task instance. */
    public static Fragment createEditFragment(PatientContext patientContext, String ltkId, String ltkInstant) {
        return ToDoComponentFragment.newInstanceWithDeepLink(patientContext, ltkId, ltkInstant);
    }

    /**
     * Sets only the patient context. With no tab key, onCreateView falls through to the tasks tab.
     * With no deep link keys, applyPendingData skips both deep link branches.
     */
    public static ToDoComponentHostFragment newInstanceForPatient(PatientContext patientContext) {
        ToDoComponentHostFragment fragment = new ToDoComponentHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the animation and sets the final visibility only in onAnimationEnd, so the view keeps
     * its current visibility while the animation runs. The same helper is used for fading in and
     * fading out.
     */
    private void animateViewVisibility(int animation, final View view, final int visibility) {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), animation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clears any animation still running on the view, such as an unfinished fade from a quick
        // tab switch, before starting the new one.
        view.clearAnimation();
        view.startAnimation(fadeOutAnimation);
    }

    private void unregisterReceiver(@NonNull Context context) {
        // Pairs with the registration in onCreateView and uses the same receiver instance.
        BroadcastManager.unregisterReceiver(context,
                refreshReceiver);
    }

    /**
     * ED status is checked before admission, so a patient reported as both gets the ED text.
     * showBanner's flag keeps either banner from showing twice.
     */
    private void showBannerIfNeeded(View contentContainer) {
        if (contentContainer == null) {
            return;
        }
        if (getPatientContext() != null && getPatientContext().getPatient() != null &&
                getPatientContext().getPatient().isInED()) {
            // getContext() is dereferenced without a check. The only caller is onCreateView, after
            // it has returned early on a null context.
            showBanner(getContext().getString(R.string.wp_todo_ed_banner));
        } else if (getPatientContext() != null && getPatientContext().getPatient() != null &&
                getPatientContext().getPatient().isAdmitted()) {
            showBanner(getContext().getString(R.string.wp_todo_admission_banner));
        }
    }

    /**
     * Shows the loading state, then sends the time zone title to the server. On a successful
     * response, the data fragment takes the new zone and reloads, the task list gets the current
     * data again, and a toast names the zone. A failed response shows the failure toast. A web
     * service error hands the existing data back to the task list and shows the same toast.
     */
    private void saveTimeZone(final TimeZoneInfo timeZone) {
        taskFragment.showLoading();
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            TaskServiceProvider.getInstance().putTimeZone(
                    getPatientContext(), timeZone.getTitle()
            ).setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                @Override
                public void onWebServiceComplete(SingleWebServiceResponse singleWebServiceResponse) {
                    onSaveComplete(singleWebServiceResponse);
                }

                // Helper declared inside the anonymous listener. onWebServiceComplete delegates to
                // it.
                public void onSaveComplete(SingleWebServiceResponse response) {
                    if (response.isSuccess()) {
                        dataFragment.setTimeZone(timeZone);
                        dataFragment.reloadToDo();
                        // Passes the data fragment's current list back to the task list after
                        // showLoading. reloadToDo is called just before this line.
                        taskFragment.onTasksLoaded(dataFragment.getPatientDataValue());

                        String formattedMessage = String.format(getContext().getString(R.string.wp_todo_service_puttimezone_notification_succeed), timeZone.getLongName());
                        ToastUtil.makeText(getContext(), formattedMessage, Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtil.makeTextRes(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException webServiceFailedException) {
                    // On error, the unchanged list is handed back so the task screen leaves the
                    // loading state that showLoading set.
                    taskFragment.onTasksLoaded(dataFragment.getPatientDataValue());
                    ToastUtil.makeTextRes(getContext(), R.string.wp_todo_service_puttimezone_failed, Toast.LENGTH_LONG).show();
                }
            }).run();
        }
    }

    /**
     * Returns the first available zone that matches the current zone, trying three passes from
     * strictest to loosest: full equality, then the same long name, then the same UTC offset. For
     * example, with titles [A, B], where neither equals the current zone nor shares its name but B
     * shares its offset, the result is B. A null or empty list gives null.
     */
    private TimeZoneInfo findMatchingTimeZone(final List<String> ids) {
        if (ids == null) {
            return null;
        }

        List<TimeZoneInfo> oldTimeZones = new ArrayList<>();
        for (String timeZoneID : ids) {
            oldTimeZones.add(new TimeZoneInfo(timeZoneID));
        }

        TimeZoneInfo currentTimeZone = TodoUtil.getCurrentTimeZoneInfo();
        for (TimeZoneInfo oldTimeZone : oldTimeZones) {
            if (oldTimeZone.equals(currentTimeZone)) {
                return oldTimeZone;
            }
        }

        for (TimeZoneInfo oldTimeZone : oldTimeZones) {
            if ((oldTimeZone.getLongName().equals(currentTimeZone.getLongName()))) {
                return oldTimeZone;
            }
        }

        for (TimeZoneInfo oldTimeZone : oldTimeZones) {
            if (oldTimeZone.getUtcOffset() == currentTimeZone.getUtcOffset()) {
                return oldTimeZone;
            }
        }

        return null;
    }

    /**
     * Runs at most once: hasCheckedTimeZone is set at the end, whether or not a difference was
     * found. If no available zone matches, it returns before setting the flag, so a later data
     * apply tries again. Zones are compared by UTC offset only, so two zones with different names
     * but the same offset do not trigger a prompt.
     */
    private void checkTimeZoneDifference(final TimeZoneSetting tzSetting) {
        if (!timeZoneCustomizationEnabled || hasCheckedTimeZone) {
            return;
        }

        // The zone chosen from the available titles that best matches the current zone. It is
        // compared below with the saved notification zone.
        TimeZoneInfo oldTimeZone = findMatchingTimeZone(tzSetting.getAvailableTimeZoneTitles());
        TimeZoneInfo currentTimeZone = tzSetting.getNotificationTimeZone();

        if (oldTimeZone == null) {
            return;
        }

        // Prompts only when a notification zone is saved and its offset differs from the matched
        // zone's offset.
        if (tzSetting.hasTimeZone() && oldTimeZone.getUtcOffset() != currentTimeZone.getUtcOffset()) {
            // The interactive dialog needs both loaded data and permission to act on assigned
            // tasks. Otherwise the user only gets a toast naming both zones.
            if (isDataLoaded() && TodoUtil.canActOnAssignedTasks(getPatientContext())) {
                // Own record
                if (!getPatientContext().isPatientProxy()) {
                    // The last argument is false for the patient's own record, which puts focus on
                    // the update button.
                    showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff), oldTimeZone.getLongName()), oldTimeZone, currentTimeZone,false);
                } else {
                    // Proxy viewing a subject
                    showTimeZoneDialog(String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_subject), oldTimeZone.getLongName(),
                            getPatientContext().getPatient().getNickname()), oldTimeZone, currentTimeZone,true);
                }
            } else {
                // Proxy toasts also include the subject's nickname between the two zone names.
                if (!getPatientContext().isPatientProxy()) {
                    String formattedMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast),
                            oldTimeZone.getLongName(),
                            currentTimeZone.getLongName());
                    ToastUtil.makeText(getContext(), formattedMessage, Toast.LENGTH_LONG).show();
                } else {
                    String formattedMessage = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_toast_subject),
                            oldTimeZone.getLongName(),
                            getPatientContext().getPatient().getNickname(),
                            currentTimeZone.getLongName());
                    ToastUtil.makeText(getContext(), formattedMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Set on every path past the null match, including when the offsets are equal.
        hasCheckedTimeZone = true;
    }

    /**
     * With permission to act, the dialog offers an update button that saves the matched zone and a
     * dismiss button that keeps the current one. A proxy gets focus on dismiss, and the patient's
     * own record gets focus on update. Without permission, only a dismiss button is shown. In both
     * cases, touching outside the dialog does not close it.
     */
    private void showTimeZoneDialog(String message, final TimeZoneInfo oldTimeZone, final TimeZoneInfo currentTimeZone, boolean isSubject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_todo_alert_timezone_diff_header);
        builder.setMessage(message);

        String updateText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_update), oldTimeZone.getLongName());
        String dismissText = String.format(getContext().getString(R.string.wp_todo_alert_timezone_diff_dismiss), currentTimeZone.getLongName());

        if (TodoUtil.canActOnAssignedTasks(getPatientContext())) {
            builder.setNegativeButton(dismissText, null);
            builder.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveTimeZone(oldTimeZone);
                }
            });

            // getButton returns the buttons only after show(), so the caps and focus changes have
            // to come after this call.
            AlertDialog dialog = builder.show();
            Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Turns off all-caps so the zone names in the button labels keep their case.
            posButton.setAllCaps(false);
            Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negButton.setAllCaps(false);
            if (!isSubject){
                posButton.requestFocus();
            }
            else {
                negButton.requestFocus();
            }
            dialog.setCanceledOnTouchOutside(false);
        } else {
            builder.setNegativeButton(R.string.wp_todo_alert_timezone_diff_dismiss, null);
            AlertDialog dialog = builder.show();
            Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negButton.setAllCaps(false);
            negButton.requestFocus();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The newest call always replaces both pending values, so only the latest data is applied.
     * When the state is already saved, the apply waits for onResume. Otherwise it runs at once.
     */
    private void setData(TaskList patientData, TimeZoneSetting tzSetting) {
        pendingPatientData = patientData;
        pendingTimeZoneSetting = tzSetting;
        if (isStateSaved()) {
            dataPendingApply = true;
        } else {
            dataPendingApply = false;
            applyPendingData();
        }
    }

    /**
     * Clears the pending flag first, so a second call (for example from onResume after a direct
     * apply) finds nothing left to do.
     */
    private void applyPendingData() {
        dataPendingApply = false;
        // The same arguments bundle is used for the deep link keys below and for the manage
        // reminders flag at the end.
        Bundle args = getArguments();
        if (pendingPatientData != null) {
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.VISIBLE);
            }

            // The time zone check runs only when the list has tasks, so an empty list never shows
            // the prompt.
            if (pendingPatientData.hasTasks()) {
                checkTimeZoneDifference(pendingTimeZoneSetting);
            }
            // Only hand the data to the task fragment once it is attached
            if (taskFragment != null && taskFragment.isAdded()) {
                // When the task fragment is not yet added, this step is skipped and the pending
                // data is still cleared below. A later setData, such as the one in onCreateView or
                // getToDoData, has to deliver it again.
                taskFragment.onTasksLoaded(pendingPatientData);

                // Both the task ID and the instant must be present and non-blank. The empty
                // strings written by the shorter factory overloads fail this check and fall
                // through to the future toggle.
                if (args != null
                        && getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")
                        && !StringUtils.isBlank(args.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID"))
                        && args.containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant")
                        && !StringUtils.isBlank(getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant"))) {
                    // Guarded by the saved flag, so a reload or recreation does not apply the
                    // filter again.
                    if (!hasTriggeredDeepLink) {
                        taskFragment.applyFilter(args.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID"),
                                args.getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant"));

                        hasTriggeredDeepLink = true;
                    }
                } else if (args != null && args.containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")) {
                    if (!hasTriggeredDeepLink) {
                        taskFragment.onFutureToggled(args.getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue"));
                        hasTriggeredDeepLink = true;
                    }
                }
            }
        } else {
            // With no data, the bottom navigation is hidden so no tab can be chosen.
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.GONE);
            }
        }

        // The flag is reset in the arguments before opening, so a later data reload does not open
        // the reminders screen a second time; it waits for the tasks, which the screen is handed.
        if (pendingPatientData != null && args != null
                && args.getBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", false)) {
            args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", false);
            openManageReminders();
        }
        // Cleared after every apply, so a second call finds nothing to apply except the null case,
        // which hides the navigation.
        pendingPatientData = null;
        pendingTimeZoneSetting = null;
    }

    /**
     * Reads the parcelable from the arguments on every call and returns null when there are no
     * arguments or no context key.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    /**
     * Runs as the bottom sheet's collapse listener. It selects the item for currentTab again,
     * which the "more" button never changes.
     */
    private void restoreSelectedTab() {
        bottomNavigation.setSelectedItem(currentTab.getValue());
    }

    /**
     * A missing task or changes fragment counts as 0. Badges are only written when the navigation
     * view exists.
     */
    private void updateBadges() {
        int todayTasks = taskFragment != null ? taskFragment.getTodayTaskCount() : 0;
        int amtChanges = changesFragment != null ? changesFragment.getUnreadCount() : 0;
        if (bottomNavigation != null) {
            bottomNavigation.updateBadge(ToDoTab.TODO_ACTIVITY.getValue(), todayTasks);
            bottomNavigation.updateBadge(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(), amtChanges);
        }
    }

    /**
     * Returns early once a banner has been shown, so at most one dialog appears over the screen's
     * saved lifetime. The dialog can be cancelled and has a single OK button.
     */
    private void showBanner(String text) {
        if (hasDisplayedAdmissionBanner) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        alertDialogRef = new WeakReference<>(builder.setMessage(text)
                .setCancelable(true)
                .setPositiveButton(R.string.wp_generic_ok, null).show());
        hasDisplayedAdmissionBanner = true;
    }

    /*
     * Child fragment methods
     */

    private void setupChildFragments() {
        // getFragmentManager is the manager that holds this fragment, not its children. It is
        // searched for leftover future and overdue task fragments.
        FragmentManager dataFragmentManager = getFragmentManager();
        if (dataFragmentManager != null) {
            FragmentTransaction transaction = dataFragmentManager.beginTransaction();

            // Drop leftover future and overdue task fragments from the parent fragment manager
            Fragment futureFragment = dataFragmentManager.findFragmentByTag("ToDo.tasks.ToDoFutureTaskFragment");
            if (futureFragment != null) {
                transaction.remove(futureFragment);
            }
            Fragment overdueFragment = dataFragmentManager.findFragmentByTag("ToDo.tasks.ToDoOverdueTaskFragment");

            if (overdueFragment != null) {
                transaction.remove(overdueFragment);
            }

            // The transaction is committed, and the back stack popped, only when something was
            // removed. popBackStack is asynchronous and pops the top entry of that manager.
            if (!transaction.isEmpty()) {
                transaction.commit();
                dataFragmentManager.popBackStack();
            }
        }

        // Each child is first looked up by tag and created only when missing, so after recreation
        // the restored children are reused instead of being added twice.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Task data fragment
        dataFragment = (ToDoTasksFragment) fragmentManager.findFragmentByTag("ToDo.tasks.ToDoDataFragment");
        if (dataFragment == null) {
            dataFragment = ToDoTasksFragment.newInstance(getPatientContext());
        }

        if (!dataFragment.isAdded()) {
            // Added without a container id, so this child has no place in the layout.
            transaction.add(dataFragment, "ToDo.tasks.ToDoDataFragment");
        }


        // Task host fragment
        taskFragment = (ToDoHostFragment) fragmentManager.findFragmentByTag("ToDo.tasks.ToDoTaskFragment");
        if (taskFragment == null) {
            taskFragment = ToDoHostFragment.newInstance(getPatientContext());
        }

        if (!taskFragment.isAdded()) {
            transaction.add(R.id.wp_todo_fragment, taskFragment, "ToDo.tasks.ToDoTaskFragment");
        }

        // Changes fragment
        changesFragment = (ToDoChangesFragment) fragmentManager.findFragmentByTag(
                "ToDo.tasks.ToDoChangeFragment");

        if (changesFragment == null) {
            changesFragment = ToDoChangesFragment.newInstance(getPatientContext());
        }

        if (!changesFragment.isAdded()) {
            transaction.add(R.id.wp_todo_changes_fragment, changesFragment, "ToDo.tasks.ToDoChangeFragment");
        }

        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // Recomputed here because setupChildFragments depends on it. onCreate has already set
            // it from the same feature, before this call.
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
        }

        if (progressEnabled) {
            // Progress data fragment
            progressDataFragment = (ProgressFragment) fragmentManager.findFragmentByTag("ToDo.progress.ToDoProgressDataFragment");
            if (progressDataFragment == null) {
                progressDataFragment = ProgressFragment.newInstance(getPatientContext());
            }

            if (!progressDataFragment.isAdded()) {
                transaction.add(progressDataFragment, "ToDo.progress.ToDoProgressDataFragment");
            }

            // Progress host fragment
            progressFragment = (ProgressFragment2) fragmentManager.findFragmentByTag("ToDo.tasks.ToDoProgressFragment");
            if (progressFragment == null) {
                progressFragment = ProgressFragment2.newInstance(getPatientContext());
            }

            if (!progressFragment.isAdded()) {
                transaction.add(R.id.wp_todo_progress_fragment, progressFragment, "ToDo.tasks.ToDoProgressFragment");
            }
        }

        // Committed now, so the children are attached before onCreateView asks them for badges;
        // state loss is allowed, so a commit after the state is saved does not throw and the
        // children may be lost instead.
        if (!transaction.isEmpty()) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Returns without a context, leaving bottomSheet null. SHOW_FINISHED_TASKS is always offered.
     * Create and manage options require permission for patient-created tasks. MANAGE_REMINDERS
     * depends on canManageReminders, which is checked only once, here in onCreate. Questionnaire
     * options are added later by onTaskListUpdated.
     */
    private void setupBottomSheet() {
        if (getContext() == null) {
            return;
        }

        List<BottomSheetOptions.Option> optionsList = new ArrayList<>();
        optionsList.add(BottomSheetOptions.Option.SHOW_FINISHED_TASKS);
        if (TodoUtil.canManagePatientCreatedTasks(getPatientContext())) {
            optionsList.add(BottomSheetOptions.Option.CREATE_TASK);
            optionsList.add(BottomSheetOptions.Option.MANAGE_CREATED_TASKS);
        }

        if (canManageReminders()) {
            optionsList.add(BottomSheetOptions.Option.MANAGE_REMINDERS);
        }

        bottomSheet =
                new ToDoBottomSheet(optionsList, getContext(), getFragmentManager(), this);
        // On collapse, the navigation's selection goes back to the current tab.
        bottomSheet.setOnCollapseListener(this::restoreSelectedTab);
    }

    /**
     * Returns true when there is no data fragment, and otherwise returns the data fragment's
     * isAutoRefresh value. It is used by canManageReminders and the time zone check.
     */
    public boolean isDataLoaded() {
        if (dataFragment == null) {
            return true;
        }

        return dataFragment.isAutoRefresh();
    }

    /**
     * Called when a drilldown returns. The title and accessibility are restored first, undoing
     * setAccessibilityImportant(false) from the open methods. Then the data is refreshed for the
     * request types that report OK.
     */
    @Override
    public void onTaskResult(RequestType requestType, ResultCode result, Intent data) {
        getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));
        setAccessibilityImportant(true);

        if (taskFragment == null) {
            return;
        }

        switch (requestType) {
            case PATIENT_CREATED_TASK:
                if (result == ResultCode.OK) {
                    // Patient Created Task Editor
                    refreshAll();
                    if (progressDataFragment != null) {
                        // After a task is created or edited, or reminders change, the progress
                        // data is marked not fully loaded so it is fetched again.
                        progressDataFragment.setAllLoaded(false);
                    }
                }
                break;
            case MEDS_BUCKET_TASK_HOST:
                if (result == ResultCode.OK) {
                    // The returned bucket is patched into the loaded list in place and handed back
                    // to the task list, with no network reload.
                    MedicationBucket bucketToBeUpdated = MedsBucketTaskHostFragment.getTaskDataFromIntent(data);
                    if (bucketToBeUpdated != null && dataFragment != null && dataFragment.getPatientDataValue() != null) {
                        dataFragment.getPatientDataValue().updateMedsBucket(bucketToBeUpdated);
                        taskFragment.onTasksLoaded(dataFragment.getPatientDataValue());
                    }
                }
                break;
            case MANAGE_REMINDER_HOST:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (result == ResultCode.OK) {
                    refreshAll();
                    if (progressDataFragment != null) {
                        progressDataFragment.setAllLoaded(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the questionnaire options only for the series types the filter actually contains.
     */
    @Override
    public void onTaskListUpdated(QuestionnaireTaskFilter taskList) {
        if (taskList.hasTasksOfType(QuestionnaireSeries.SeriesType.GENERAL)) {
            bottomSheet.addOption(BottomSheetOptions.Option.ANSWER_QUESTIONNAIRE);
        }
        if (taskList.hasTasksOfType(QuestionnaireSeries.SeriesType.SYMPTOM_CHECK_IN)) {
            bottomSheet.addOption(BottomSheetOptions.Option.RECORD_SYMPTOM);
        }
    }

    /**
     * Does nothing when the bridging API is not registered or it returns no intent. Otherwise it
     * starts the activity with request code 1003, which onActivityResult handles.
     */
    public void launchQuestionnaire(@Nullable String questionnaireID, String taskID, String csn) {
        IQuestionnairesBridgingComponentAPI questionnairesBridging = ComponentAPIProvider
                .getDefaultProvider().getComponentAPI(ComponentAPIKey.QuestionnairesBridging,
                        IQuestionnairesBridgingComponentAPI.class);
        if (questionnairesBridging != null) {
            Intent intent = questionnairesBridging.createQuestionnaireIntent(
                    getPatientContext(), getContext(), csn, questionnaireID, taskID);
            if (intent != null) {
                // 1003: questionnaire request code, handled in onActivityResult
                startActivityForResult(intent, 1003);
            }
        }
    }

    /**
     * The task ID is passed as the questionnaire ID, with an empty task ID. The CSN is looked up
     * by that ID and is an empty string when absent.
     */
    @Override
    public void onTaskChosen(Task chosenTask) {
        String taskId = chosenTask.getTaskId();
        String taskCSN = chosenTask.buildDetails().getCsnLookup().getOrDefault(taskId, "");
        launchQuestionnaire(taskId, "", taskCSN);
    }

    /**
     * One questionnaire of the type opens directly. More than one opens the list drilldown. Zero
     * does nothing.
     */
    @Override
    public void onQuestionnaireSelected(QuestionnaireSeries.SeriesType questionnaire) {
        int numQuestionnaires = dataFragment.getTaskList().countTasksOfType(questionnaire);
        if (numQuestionnaires == 1) {
            Task singleInstance = (Task) dataFragment.getTaskList().getTasksOfType(questionnaire).get(0);
            onTaskChosen(singleInstance);
        } else if (numQuestionnaires > 1) {
            showQuestionnaireDrilldown(questionnaire);
        }
    }

    /**
     * Needs a patient context, an organization with MYC3_PERSONALIZATION, permission to act on
     * assigned tasks, and isDataLoaded true. If any part is missing, it returns false.
     */
    public boolean canManageReminders() {
        PatientContext context = getPatientContext();
        if (context != null) {
            IPEOrganization org = context.getOrganization();
            if (org != null) {
                return org.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION) && TodoUtil.canActOnAssignedTasks(
                        context) && isDataLoaded();
            }
        }
        return false;
    }

    /**
     * Only sets a flag in the arguments. applyPendingData consumes it the next time non-null data
     * is applied, then opens the reminders screen.
     */
    public void requestManageReminders() {
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showManageReminders", true);
            setArguments(args);
        }
    }

    /**
     * Reloads the data and puts the task list back into its loading state only when both fragments
     * exist. The to-do changed notification is sent in every case.
     */
    public void refreshAll() {
        if (dataFragment != null && taskFragment != null) {
            dataFragment.refreshAll();
            taskFragment.restoreLoadingState();
        }
        TodoUtil.notifyToDoChanged(getContext());
    }


    /**
     * Logs the task instances a list shows as viewed.
     */
    public void submitTaskList(List<TaskInstance> taskInstances) {
        if (dataFragment != null) {
            dataFragment.onTaskInstancesShown(taskInstances);
        }
    }

    /**
     * Unlike refreshAll, this sets no loading state and sends no notification.
     */
    public void reloadTaskData() {
        if (dataFragment != null) {
            dataFragment.refreshAll();
        }
    }

    /**
     * Despite its name, this only refreshes changes. It dereferences dataFragment without a check.
     */
    public void loadTaskData() {
        dataFragment.refreshChanges();
    }

    // Refresh the tab badges
    @Override
    public void onDataChanged() {
        updateBadges();
    }

    /**
     * Forwards progress results to the visible progress screen. This needs progressFragment, which
     * exists only when progress is enabled.
     */
    @Override
    public void onProgressLoaded(boolean updateAll, ProgressFragment2.ProgressRange range) {
        progressFragment.onProgressLoaded(updateAll, range);
    }

    @Override
    public boolean isRefreshing() {
        if (dataFragment == null) {
            return false;
        }
        return dataFragment.isLoading();
    }

    /**
     * Returns the data fragment's patient attributes table as a raw Hashtable for the progress
     * counts.
     */
    @Override
    public Hashtable getTaskCountTable() {
        return dataFragment.getPatientAttributes();
    }

    /**
     * After changes load, the task animations are re-evaluated, because they depend on the changes
     * fragment's overdue state.
     */
    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse loadedChanges) {
        changesFragment.onChangesLoaded(loadedChanges);
        updateTaskFragmentVisibility();

    }

    /**
     * Acts only when the value differs from the data fragment's show-future state, and keeps the
     * task fragment's completed toggle in step with it.
     */
    @Override
    public void setTasksEnabled(boolean enabled) {
        if (dataFragment != null) {
            if (dataFragment.isShowFuture() != enabled) {
                taskFragment.setShowCompleted(enabled);
                dataFragment.setShowFuture(enabled);
            }
        }

    }

    @Override
    public void onChangesError(WebServiceFailedException error) {
        changesFragment.onChangesError(error);
    }

    @Override
    public void onProgressError(boolean updateAll, ProgressFragment2.ProgressRange range) {
        progressFragment.onProgressError(updateAll, range);
    }

    /**
     * Shows the error state. If the user cannot view assigned tasks at all, the banner is
     * dismissed and the activity is finished, so the dialog is not left on a finishing window.
     */
    @Override
    public void onDataError() {
        taskFragment.showErrorState();
        if (!TodoUtil.canViewAssignedTasks(getPatientContext())) {
            if (alertDialogRef != null && alertDialogRef.get() != null && alertDialogRef.get().isShowing()) {
                alertDialogRef.get().dismiss();
            }
            getActivity().finish();
        }
    }

    @Override
    public void onPatientDataLoaded(TaskList patientData, TimeZoneSetting tzSetting) {
        setData(patientData, tzSetting);
    }

    @Override
    public GetToDoChangesServiceResponse getChangesResponse() {
        return dataFragment.getChanges();
    }

    /**
     * Gives loaded data back through onPatientDataLoaded, so calling this may show dialogs or trigger the
     * deep link.
     */
    public TaskList getToDoData() {
        if (dataFragment != null && !dataFragment.isLoading()) {
            onPatientDataLoaded(dataFragment.getPatientDataValue(), dataFragment.getTimeZoneSetting());
        }
        // Returns the current value even while loading, in which case nothing is re-applied first.
        return dataFragment != null ? dataFragment.getPatientDataValue() : null;
    }

    /**
     * Takes a raw List and forwards it to the same call that submitTaskList uses.
     */
    public void setTaskList(List taskList) {
        dataFragment.onTaskInstancesShown(taskList);
    }

    @Override
    public QuestionnaireTaskFilter getTaskRepository() {
        return dataFragment.getTaskList();
    }

    @Override
    public void trackChangeOpened(String changeDAT, String todoChangeID) {
        dataFragment.markChangeViewed(changeDAT, todoChangeID);
    }

    /**
     * Animations are visible only when the task list has items, the changes fragment exists, and
     * it is not overdue. For example, with items but overdue changes, they are hidden.
     */
    public void updateTaskFragmentVisibility() {
        if (taskFragment != null) {
            final boolean isAnimationsVisible = taskFragment.hasItems() && changesFragment != null && !changesFragment.isOverdue();

            taskFragment.setAnimationsVisible(isAnimationsVisible);
        }
    }

    /**
     * Marks the change viewed on the server, passing false as the last flag. A successful response
     * sends the to-do changed notification. Errors are ignored, and nothing happens without a
     * patient.
     */
    public void acknowledgeChange(ToDoChange change) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            TaskServiceProvider.getInstance().updateChangeViewed(getPatientContext(),
                    change.getChangeDAT(), change.getChangeId(), false)
                    .setCompleteListener(new OnWebServiceCompleteListener<SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse singleWebServiceResponse) {
                            onChangeAcknowledged(singleWebServiceResponse);
                        }

                        public void onChangeAcknowledged(SingleWebServiceResponse response) {
                            if (response.isSuccess()) {
                                TodoUtil.notifyToDoChanged(getContext());
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException webServiceFailedException) {

                }
            }).run();
        }
    }

    /*
     * Progress data provider methods
     */

    @Override
    public String getToastMessage(ProgressFragment2.ProgressRange range) {
        // The progress provider methods from here down to isDataReady use progressDataFragment
        // without a null check, so they need progress to be enabled. refreshData is the exception
        // and checks it.
        return progressDataFragment.consumeErrorMessage(range);
    }

    @Override
    public GetProgressServiceResponse getProgressResponse(ProgressFragment2.ProgressRange range) {
        return progressDataFragment.getProgressResponse(range);
    }

    @Override
    public int getTaskCount(Task.DocType docType) {
        return progressDataFragment.getTaskCount(docType);
    }

    @Override
    public void refreshData() {
        if (progressDataFragment != null) {
            progressDataFragment.reloadProgress();
        }
    }

    @Override
    public boolean isDataReady() {
        return progressDataFragment.isAllLoaded();
    }

    /*
        * Bottom sheet methods
     */

    @Override
    public void openManageReminders() {
        PatientContext context = getPatientContext();
        if (host != null && host.get() != null && context != null) {
            IPEOrganization org = context.getOrganization();
            IPEPerson person = context.getPatient();
            if (org != null && person != null) {
                Fragment fragment;
                String identifier = person.getIdentifier();
                ToDoDataHolder.store("ToDo.ToDoDataHolder#KEY_TO_DO_TASKS", dataFragment.getPatientDataValue(), identifier);
                ToDoDataHolder.store("ToDo.ToDoDataHolder#KEY_TO_DO_TIMEZONE",
                        dataFragment.getTimeZoneSetting().getNotificationTimeZone(), identifier);
                setAccessibilityImportant(false);
                if (org.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS)) {
                    fragment = NotificationSettingsFragment.newInstance(context);
                } else {
                    fragment = ManageRemindersFragment.newInstance(context);
                }

                fragment.setTargetFragment(this, 0);
                host.get().navigateTo(fragment, NavigationType.DRILLDOWN);
            }
        }
    }

    /**
     * Hides this screen from accessibility and opens the created-tasks list with this host as
     * target. Nothing happens without a host or patient context.
     */
    @Override
    public void openPtCreatedTasks() {
        PatientContext context = getPatientContext();
        if (host != null && host.get() != null && context != null) {
            setAccessibilityImportant(false);

            Fragment fragment = PatientCreatedTasksFragment.newInstance(context);
            fragment.setTargetFragment(this, 0);
            host.get().navigateTo(fragment, NavigationType.DRILLDOWN);
        }
    }


    /**
     * Opens the editor on a blank task with a default FrequencyInfo and one occurrence.
     */
    @Override
    public void createTask() {
        PatientContext context = getPatientContext();
        if (host != null && host.get() != null && context != null) {
            PatientCreatedTask blankTask = new PatientCreatedTask(new FrequencyInfo());
            blankTask.setOccurrences(1);
            Fragment fragment = PatientCreatedTaskEditor.newInstance(context, blankTask);

            fragment.setTargetFragment(this, 0);
            host.get().navigateTo(fragment, NavigationType.DRILLDOWN);
        }
    }

    /**
     * Opens the list of questionnaires of one series type, used when onQuestionnaireSelected finds
     * more than one.
     */
    public void showQuestionnaireDrilldown(QuestionnaireSeries.SeriesType questionnaire) {
        if (host != null && host.get() != null) {
            Fragment fragment = QuestionnaireListFragment.newInstance(getPatientContext(),
                    questionnaire);
            fragment.setTargetFragment(this, 0);
            host.get().navigateTo(fragment, NavigationType.DRILLDOWN);
        }
    }


    /*
        * Lifecycle methods
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restore the activity title when returning from a task
        getActivity().setTitle(TodoUtil.getTodoTitle(getContext()));

        if (taskFragment == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && dataFragment != null) {
                    refreshAll();
                }
                break;
            case 2:
            case 3:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    refreshAll();
                }
                break;
            case 1001:
            case 1002:
                break;
            case 1003: // Return from a questionnaire
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    // Refresh waits 2000 ms, which gives the server time to record the submitted
                    // questionnaire; it runs on the main thread, and getContext may be null by then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dataFragment.refreshAll();
                            dataFragment.refreshChanges();
                            TodoUtil.notifyToDoChanged(getContext());
                        }
                    }, 2000L);
                    // The loading state is shown at once, while the actual reload waits for the
                    // delayed runnable.
                    taskFragment.restoreLoadingState();
                    // The short confirmation toast appears only when the activity flags the
                    // questionnaire as persistent.
                    if (data != null && data.getBooleanExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", false)) {
                        ToastUtil.makeTextRes(getContext(), R.string.wp_todo_questionnaire_submitted, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1004:
                if (dataFragment != null) {
                    dataFragment.refreshAll();
                    dataFragment.refreshChanges();
                    taskFragment.restoreLoadingState();
                    TodoUtil.notifyToDoChanged(getContext());
                }
                break;
            case 1005:
                if (resultCode != Activity.RESULT_CANCELED && dataFragment != null) {
                    dataFragment.refreshAll();
                    taskFragment.restoreLoadingState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The context must implement IComponentHost, or a RuntimeException stops the attach. It is
     * held weakly for later navigation.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            host = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    /**
     * The feature flags are read first, because setupChildFragments and the bottom sheet options
     * depend on them. setupChildFragments must come before setupBottomSheet, since
     * canManageReminders calls isDataLoaded, which reads dataFragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            progressEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.TO_DO_PROGRESS);
            timeZoneCustomizationEnabled = getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TIMEZONE_CUSTOMIZATION);
        }
        setupChildFragments();
        setupBottomSheet();

    }

    /**
     * Returns null when there is no context. Otherwise it restores the flags, themes the view,
     * picks the visible container for currentTab, builds the menu, registers the receiver, and
     * applies whatever data the data fragment currently has.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.wp_todo_fragment, container, false);

        // Only an UNKNOWN tab is read from the arguments, so a view recreated on the same instance
        // keeps the tab the user last selected.
        if (currentTab == ToDoTab.UNKNOWN) {
            Bundle args = getArguments();
            if (args != null && args.containsKey("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey")) {
                currentTab = ToDoTab.fromInt(args.getInt("ToDo.tasks.ToDoComponentHostFragment.ToDoTabKey", ToDoTab.toValue(ToDoTab.TODO_ACTIVITY)));
            }
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag")) {
            hasCheckedTimeZone = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag", false);
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner")) {
            hasDisplayedAdmissionBanner = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner", false);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered")) {
            hasTriggeredDeepLink = savedInstanceState.getBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered", false);
        }

        bottomNavigation = rootView.findViewById(R.id.wp_bottom_navigation);
        IPETheme theme = ContextProvider.getTheme();
        if (theme != null) {
            bottomNavigation.setTintColor(theme.getBrandedColor(context,
                    IPETheme.BrandedColor.TINT_COLOR));
            rootView.findViewById(R.id.wp_main).setBackgroundColor(theme.getBrandedColor(context,
                    IPETheme.BrandedColor.BACKGROUND_COLOR));

        }

        taskContainer = rootView.findViewById(R.id.wp_todo_fragment);
        changesContainer = rootView.findViewById(R.id.wp_todo_changes_fragment);
        if (progressEnabled) {
            progressContainer = rootView.findViewById(R.id.wp_todo_progress_fragment);
        }

        // The progress tab falls back to tasks when progress is disabled, and any other value,
        // including UNKNOWN, becomes the tasks tab.
        switch (currentTab) {
            case TODO_CHANGES_ACTIVITY:
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                taskContainer.setVisibility(View.INVISIBLE);
                changesContainer.setVisibility(View.VISIBLE);
                break;
            case TODO_PROGRESS_ACTIVITY:
                if (progressEnabled) {
                    changesContainer.setVisibility(View.INVISIBLE);
                    taskContainer.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    taskContainer.setVisibility(View.VISIBLE);
                    changesContainer.setVisibility(View.INVISIBLE);
                    currentTab = ToDoTab.TODO_ACTIVITY;
                }
                break;
            case TODO_ACTIVITY:
            default:
                taskContainer.setVisibility(View.VISIBLE);
                if (progressEnabled) {
                    progressContainer.setVisibility(View.INVISIBLE);
                }
                changesContainer.setVisibility(View.INVISIBLE);
                currentTab = ToDoTab.TODO_ACTIVITY;
                break;
        }

        // The menu order is tasks, then progress (only when enabled), then changes, then more.
        // Each item's id is the tab's value.
        List<BottomNavigationView.BottomNavigationItem> menuItems = new ArrayList<>();
        menuItems.add(new BottomNavigationView.BottomNavigationItem(ToDoTab.TODO_ACTIVITY.getValue(),
                AppCompatResources.getDrawable(context, R.drawable.wp_icon_general_task),
                getString(R.string.wp_todo_tasks_title),
                0
        ));

        if (progressEnabled) {
            // Add progress menu item in the middle
            menuItems.add(new BottomNavigationView.BottomNavigationItem(ToDoTab.TODO_PROGRESS_ACTIVITY.getValue(),
                    AppCompatResources.getDrawable(context, R.drawable.wp_icon_progress_tab_bar),
                    getString(R.string.wp_todo_progress_title),
                    0
            ));
        }

        menuItems.add(new BottomNavigationView.BottomNavigationItem(ToDoTab.TODO_CHANGES_ACTIVITY.getValue(),
                AppCompatResources.getDrawable(context, R.drawable.wp_icon_changes_tab_bar),
                getString(R.string.wp_todo_changes_title),
                0
        ));
        menuItems.add(new BottomNavigationView.BottomNavigationItem(ToDoTab.TODO_MORE_MENU.getValue(),
                AppCompatResources.getDrawable(context, R.drawable.wp_icon_more_horizontal),
                getString(R.string.wp_todo_more_tab_title),
                0
        ));
        // The item for currentTab is selected, which after the switch above is never UNKNOWN.
        bottomNavigation.populateItems(menuItems, currentTab.getValue());

        BroadcastManager.registerReceiver(context, refreshReceiver,
                "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        // Badges are computed right away. setupChildFragments committed the children
        // synchronously, so they already exist.
        updateBadges();

        bottomNavigation.setListener(this);

        showBannerIfNeeded(rootView.findViewById(
                R.id.wp_todo_container));

        // Applies whatever the data fragment holds now. If that is null, applyPendingData hides
        // the navigation until onPatientDataLoaded delivers data.
        setData(dataFragment.getPatientDataValue(), dataFragment.getTimeZoneSetting());

        // The sheet was built in onCreate and is bound to the new view here on every view
        // creation.
        bottomSheet.bindView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a context is still available.
        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies data that arrived while the state was saved.
        if (dataPendingApply) {
            applyPendingData();
        }

        // Badges are refreshed when the data fragment is not mid-load.
        if (!dataFragment.isLoading()) {
            onDataChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these three one-time flags are saved. currentTab is taken from the arguments again.
        super.onSaveInstanceState(outState);
        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasCheckedTimeZoneFlag", hasCheckedTimeZone);

        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDisplayedAdmisisonBAnner",
                hasDisplayedAdmissionBanner);
        outState.putBoolean("ToDo.tasks.ToDoComponentHostFragment.HasDeepLinkTriggered",
                hasTriggeredDeepLink);
    }

    @Override
    public void onStart() {
        super.onStart();
        bottomSheet.onHostStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        bottomSheet.onHostStop();
    }

    /**
     * Passes the flag straight to the sheet's options.
     */
    public void setBottomSheetEnabled(boolean enabled) {
        bottomSheet.setOptionsEnabled(enabled);
    }

    /**
     * Hides the containers and navigation, including their children, from accessibility while a
     * drilldown is on top, and sets them back to auto when it returns. Views that were never
     * created are skipped.
     */
    public void setAccessibilityImportant(boolean isImportantForA11y) {
        if (isImportantForA11y) {
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (taskContainer != null) {
                taskContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (changesContainer != null) {
                changesContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (progressContainer != null) {
                progressContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            if (bottomNavigation != null) {
                bottomNavigation.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }
}
