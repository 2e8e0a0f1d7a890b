package com.brivitra.patientengagement.todo.questionnaires;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.QuestionnaireTaskFilter;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a list of questionnaire tasks of one series type for the user to choose from
 */
public class QuestionnaireListFragment extends Fragment implements QuestionnaireListAdapter.ItemClickListener {
    private QuestionnaireListAdapter adapter;
    /**
     * Same order as the titles given to the adapter, so an adapter position indexes this list
     * directly.
     */
    private List tasks;
    private QuestionnaireSeries.SeriesType questionnaireType;
    private PatientContext patientContext;
    /**
     * Set in onAttach, which runs before onCreate, where it is first used.
     */
    private TaskListHost host;

    public interface TaskListHost {
        void onTaskChosen(Task task);

        /**
         * Source of the tasks, filtered by series type in onCreate.
         */
        QuestionnaireTaskFilter getTaskRepository();
    }

    /**
     * @param patientContext the patient whose tasks are listed
     * @param mPersistentQuestionnaireType the series type of the tasks to list
     * @return A new QuestionnaireListFragment instance showing tasks of the given type
     */
    public static QuestionnaireListFragment newInstance(PatientContext patientContext, QuestionnaireSeries.SeriesType mPersistentQuestionnaireType) {
        // The argument keys must match those read in onCreate.
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PATIENT_CONTEXT", patientContext);
        args.putSerializable("ARG_PERSISTENT_QUESTIONNAIRE_TYPE", mPersistentQuestionnaireType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter, whose titles were built in the same order as tasks,
        // so it picks the matching task.
        host.onTaskChosen((Task) tasks.get(position));
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // Returns to the previous screen once the choice has been handed over.
            manager.popBackStack();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        Context context = getContext();
        if (activity != null && context != null) {
            // Sets the activity title while this list is shown.
            activity.setTitle(context.getString(R.string.wp_todo_questionnaires_list_activity_title));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // The host is found by tag among the fragments of this fragment's manager, not through
            // the context passed in.
            Fragment fragment = manager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
            if (fragment instanceof TaskListHost) {
                host = (TaskListHost) fragment;
            } else {
                // Fails at attach time if the tagged fragment is missing or does not implement
                // TaskListHost. If there is no fragment manager, host stays unset.
                throw new IllegalArgumentException(ToDoComponentHostFragment.class.getName() + " must implement " + TaskListHost.class.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, patientContext and questionnaireType stay null. onCreateView then
        // dereferences patientContext.
        if (getArguments() != null) {
            patientContext = getArguments().getParcelable("ARG_PATIENT_CONTEXT");
            questionnaireType = (QuestionnaireSeries.SeriesType) getArguments().getSerializable("ARG_PERSISTENT_QUESTIONNAIRE_TYPE");
        }
        tasks = host.getTaskRepository().getTasksOfType(questionnaireType);
        List task_names = new ArrayList<>();
        // Copies titles in task order so positions line up between tasks and the adapter.
        for (Task task : (List<Task>) tasks) {
            task_names.add(task.getTitle());
        }
        adapter = new QuestionnaireListAdapter(task_names, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_todo_questionnaires_list_fragment, container, false);
        Context context = getContext();

        RecyclerView recyclerView = view.findViewById(R.id.wp_todo_questionnaires_list_recycler_view);
        // A vertical list with a divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        if (context != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }

        TextView emptyListMessageView = view.findViewById(R.id.wp_todo_questionnaires_list_empty_text);

        // The empty-state text is made visible only when the series has no tasks.
        if (tasks.size() == 0) {
            emptyListMessageView.setVisibility(View.VISIBLE);
        }

        // Branded colors apply only when the patient belongs to an organization. Otherwise the
        // layout's own colors remain.
        if (patientContext.getOrganization() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            emptyListMessageView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        return view;
    }
}
