package com.brivitra.patientengagement.todo.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MedicationBucket;
import com.brivitra.patientengagement.todo.models.ResultCode;
import com.brivitra.patientengagement.todo.models.TaskList;
import com.brivitra.patientengagement.todo.models.RequestType;

import java.util.List;

/**
 * This task is a host container for holding fragments associated with the medication prescription list and medication tasks
 */
public class MedsBucketTaskHostFragment extends Fragment implements MedsBucketTaskFragment.MedsBucketCallbacks {
    /**
     * Built only once refreshBucket runs; while it stays null, onStop reports nothing to the to-do
     * host.
     */
    private Intent resultIntent;
    private TaskDataFragment retainedFragment;

    /**
     * Stores the current bucket in the result intent that is handed back to the host fragment on stop.
     */
    @Override
    public void refreshBucket() {
        // A fresh intent each time, so the result handed back on stop carries the bucket as of the
        // latest refresh.
        resultIntent = new Intent();
        resultIntent.putExtra("ToDo.tasks.MedsBucketTaskHostFragment.data", getBucket());
    }

    @Override
    public void markViewed(List tasks) {
        // Assumes the retained fragment is already set; setUpChildFragments runs in onCreate, so
        // calls before that would fail.
        retainedFragment.markViewed(tasks);
    }

    /**
     * Looks up the retained data fragment if it isn't already set.
     */
    private void ensureRetainedFragment() {
        if (retainedFragment == null) {
            // Searches the parent fragment manager, while setUpChildFragments adds the data
            // fragment to the child manager, so this lookup finds it only if an instance was
            // registered there under the same tag.
            retainedFragment = (TaskDataFragment) getFragmentManager().findFragmentByTag
                    (".todo.MedsBucketRetainedFragment");
        }
    }

    /**
     * Sets up the TaskHostFragment by adding MedBucketTaskFragments and TaskDataFragments as appropriate.
     */
    private void setUpChildFragments() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a recreate the child manager still holds the retained data fragment, so its bucket
        // is reused rather than reloaded from the arguments.
        retainedFragment = (TaskDataFragment) fm.findFragmentByTag
                (".todo.MedsBucketRetainedFragment");

        //if the meds bucket isn't already loaded in the retained fragment and we've got the tasks, load them in.
        if (retainedFragment == null) {
            retainedFragment = TaskDataFragment.newInstance(getPatientContext());
            if (getArguments() != null) {
                // The bucket may be null if none was passed; the check below then ends the
                // activity.
                MedicationBucket bucket = (MedicationBucket) getArguments().getParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data");
                retainedFragment.loadTasks(bucket, getContext());
            }
        }

        // Defaults to false when no arguments exist, so only current tasks show.
        boolean showFuture = false;
        if (getArguments() != null) {
            showFuture = getArguments().getBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture");
        }

        //If we still don't have a bucket loaded in the task data fragment, we're not going to be able to get one...
        if (retainedFragment.getBucket() == null) {
            ((IComponentHost) getActivity()).handleFatalError(null);
            // Finishing ends setup here so no child fragments are added to a finishing activity.
            getActivity().finish();
            return;
        }

        // Reused when restored by the child manager so a second copy is not stacked into the same
        // container.
        Fragment medsBucketTaskFragment = (MedsBucketTaskFragment) fm.findFragmentByTag(MedsBucketTaskFragment.getFragmentTag());
        if (medsBucketTaskFragment == null) {
            medsBucketTaskFragment = MedsBucketTaskFragment.newInstance(getPatientContext(), showFuture);
        }

        // Only detached or newly built fragments are placed; adding an attached fragment again
        // would throw.
        if (!medsBucketTaskFragment.isAdded()) {
            ft.add(R.id.wp_todo_medbucket_details_fragment, medsBucketTaskFragment, MedsBucketTaskFragment.getFragmentTag());
        }

        if (!retainedFragment.isAdded()) {
            // Added with no container, as a headless fragment that holds data only.
            ft.add(retainedFragment, ".todo.MedsBucketRetainedFragment");
        }

        // Commits and runs pending transactions only when something was queued, so getBucket and
        // the children see the data fragment straight away.
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    //region Construction

    /**
     * Creates a new MedsBucketTaskHostFragment configured with the passed in args
     *
     * @param patientContext The patient we're currently handling tasks for
     * @param bucket         The MedicationBucket associated with this task
     * @param showFuture     Whether future tasks views should be shown for this bucket
     * @return The constructed Fragment.
     */
    public static Fragment newInstance(PatientContext patientContext, MedicationBucket bucket, boolean showFuture) {
        Fragment fragment = new MedsBucketTaskHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        // Read back in setUpChildFragments and also used as the result extra key in refreshBucket
        // and getTaskDataFromIntent.
        args.putParcelable("ToDo.tasks.MedsBucketTaskHostFragment.data", bucket);
        // The key spells "MedBucket", unlike the data key; the reader in setUpChildFragments uses
        // the same spelling.
        args.putBoolean("ToDo.tasks.MedBucketTaskHostFragment.showFuture", showFuture);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    /**
     * Gets the MedicationBucket from the intent
     *
     * @param intent The intent provided to the method
     * @return The MedicationBucket provided in the intent or, if it does not have one, null
     */
    public static MedicationBucket getTaskDataFromIntent(Intent intent) {
        // Returns null rather than a default when the extra is absent, so callers must check
        // before use.
        if (intent.hasExtra("ToDo.tasks.MedsBucketTaskHostFragment.data"))
            return intent.getParcelableExtra("ToDo.tasks.MedsBucketTaskHostFragment.data");
        else
            return null;
    }

    /**
     * Gets the patient context held in the arguments
     *
     * @return The patientContext held in arguments
     */
    private PatientContext getPatientContext() {
        PatientContext patientContext = null;
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            patientContext = getArguments().getParcelable("ToDo_PatientContext");
        }
        return patientContext;
    }

    @Override
    public MedicationBucket getBucket() {
        ensureRetainedFragment();
        // Null until the data fragment exists, for example before onCreate has run.
        return retainedFragment == null ? null : retainedFragment.getBucket();
    }

    @Override
    public TaskList getSettings() {
        ensureRetainedFragment();
        // Like getBucket, this returns null if no retained fragment can be found.
        return retainedFragment == null ? null : retainedFragment.getRequest();
    }

    //region Fragment Life cycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.wp_todo_medscoach_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists so the child fragments and bucket are ready when views are
        // created.
        setUpChildFragments();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pageView = inflater.inflate(R.layout.wp_todo_medsbuckettaskhostfragment, container, false);

        View rootView = pageView.findViewById(R.id.wp_root);
        // Each link in the chain may be null; the layout's own background stays in that case.
        if (getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null) {
            rootView.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(),
                    IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return pageView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears whatever the parent contributed so no options menu items show on this screen.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        //pass the intent we've been holding on to back to the host fragment on stop.
        if (resultIntent != null) {
            // The result goes to the fragment tagged as the to-do host in the same manager;
            // nothing is sent if that fragment is missing or is not a TaskActionListener.
            Fragment hostFragment = getFragmentManager().findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (hostFragment != null && hostFragment instanceof TaskActionListener) {
                ((TaskActionListener) hostFragment).onTaskResult(
                        RequestType.MEDS_BUCKET_TASK_HOST,
                        ResultCode.OK,
                        resultIntent
                );
            }
        }
    }

    //endregion

}
