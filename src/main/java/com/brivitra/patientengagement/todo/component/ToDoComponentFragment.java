/*
 * Hosts the To Do host fragment inside a component frame. The static factories write a patient
 * context and display flags into the argument bundle. When the activity is created, the fragment
 * reads them back, picks which host fragment to build, and adds it to the frame under a fixed tag.
 * If a fragment already exists under that tag, it is reused, and the flags have no effect on it.
 * The organization's theme is applied at the end whenever the patient context carries an
 * organization.
 */
package com.brivitra.patientengagement.todo.component;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

/**
 * Fragment that shows the To Do host fragment in its component frame.
 */
public class ToDoComponentFragment extends Fragment {

    /**
     * Passes the overdue flag as true and the other flags as false, so onActivityCreated takes the
     * newTasksInstance branch.
     */
    public static Fragment newInstance(@NonNull PatientContext patientContext) {
        return createInstance(patientContext, false,"","", true, false, false);
    }

    public static Fragment newInstanceWithDeepLink(@NonNull PatientContext patientContext, String deeplinkTaskId, String deeplinkTaskInstant) {
        return createInstance(patientContext, false, deeplinkTaskId, deeplinkTaskInstant, false, false, false);
    }

    /**
     * Every key is written on every call, including empty deep-link strings. The key strings must
     * match the ones read in onActivityCreated, or the defaults there are used instead.
     */
    private static Fragment createInstance(@NonNull PatientContext patientContext, boolean showToDoChange, String deeplinkTaskId,
                                           String deeplinkTaskInstant, boolean deeplinkOverdue, boolean showManageReminders, boolean showToDoProgress) {
        Fragment fragment = new ToDoComponentFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange", showToDoChange);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID", deeplinkTaskId);
        args.putString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant", deeplinkTaskInstant);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue", deeplinkOverdue);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders", showManageReminders);
        args.putBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress", showToDoProgress);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If several flags are true, onActivityCreated uses this order: change activity first, then
     * progress, then manage reminders. For example, showToDoChange and showToDoProgress both true
     * opens the changes tab.
     */
    public static Fragment newInstanceWithOptions(@NonNull PatientContext patientContext, boolean showToDoChange, boolean showManageReminders, boolean showToDoProgress) {
        return createInstance(patientContext, showToDoChange, "", "", false, showManageReminders, showToDoProgress);
    }

    /**
     * Returns null when there are no arguments or the key is absent, and that null is passed on to
     * the host fragment factories. The bundle is re-read on each call.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults for any missing key. A fragment created with no arguments ends up in the final
        // branch with empty deep-link strings.
        boolean overdue = false;
        boolean showActivity = false;
        String deeplinkTaskId = "";
        String deeplinkTaskInstant = "";
        boolean showManageReminders = false;
        boolean showToDoProgress = false;

        if (getArguments() != null){
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoChange")){
                showActivity = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoChange");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID")){
                deeplinkTaskId = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskID");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant")){
                deeplinkTaskInstant = getArguments().getString("ToDo.tasks.ToDoComponentHostFragment.deepLinkTaskInstant");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue")){
                overdue = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders")){
                showManageReminders = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoManageReminders");
            }
            if (getArguments().containsKey("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress")){
                showToDoProgress = getArguments().getBoolean("ToDo.tasks.ToDoComponentHostFragment.showToDoProgress");
            }
        }

        // With no fragment manager, no host fragment is added, but the theme step below still
        // runs.
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager()
                    .findFragmentByTag("ToDo.tasks.ToDoHostFragment");

            // The tag lookup and the add below use the same tag, so a host fragment added earlier
            // is found here and reused without rebuilding.
            if (fragment == null) {
                if (showActivity){
                    fragment = ToDoComponentHostFragment.newInstance(getPatientContext(),
                            ToDoComponentHostFragment.ToDoTab.TODO_CHANGES_ACTIVITY);
                } else if (overdue) {
                    fragment = ToDoComponentHostFragment.newTasksInstance(getPatientContext());
                } else if (showToDoProgress){
                    fragment = ToDoComponentHostFragment.newInstance(getPatientContext(),
                            ToDoComponentHostFragment.ToDoTab.TODO_PROGRESS_ACTIVITY);

                } else if (showManageReminders) {
                    // requestManageReminders is called on the new instance before it is added to
                    // the frame.
                    fragment = ToDoComponentHostFragment.newInstanceForPatient(getPatientContext());
                    ((ToDoComponentHostFragment)fragment).requestManageReminders();
                }
                else {
                    fragment = ToDoComponentHostFragment.newInstance(getPatientContext(),
                            ToDoComponentHostFragment.ToDoTab.TODO_ACTIVITY, deeplinkTaskId, deeplinkTaskInstant, false);
                }
            }
            // Checking isAdded stops a reused fragment from being added a second time.
            if (!fragment.isAdded()) {
                getFragmentManager().beginTransaction().add(R.id.wp_component_frame, fragment,
                        "ToDo.tasks.ToDoHostFragment").commit();
            }
        }

        // Both the patient context and its organization are checked for null before the theme is
        // read.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            ThemeUtil.applyTheme(this.getContext(), getPatientContext().getOrganization().getTheme());
        }
    }



}
