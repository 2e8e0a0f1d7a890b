package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.ToDoComponentHostFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoTasksFragment;
import com.brivitra.patientengagement.todo.utilities.TodoUtil;

import java.util.List;

/**
 * Shows the changes list inside a parent fragment, which must implement ChangesHost; that parent
 * supplies the cached service response.
 */
public class ToDoChangesFragment extends Fragment implements ToDoTasksFragment.ToDoChangesListener, ChangesAdapter.ChangeListener {

    private ChangesAdapter adapter;
    private RecyclerView recyclerView;
    private ChangesHost host;
    private View loadingContainer;
    private View errorView;
    private View noChangesView;
    /**
     * Cached when a response is shown and read through isOverdue().
     */
    private boolean hasOverdue;

    public interface ChangesHost {
        public void trackChangeOpened(String changeDAT, String changeId);
        public GetToDoChangesServiceResponse getChangesResponse();
    }

    public static ToDoChangesFragment newInstance(PatientContext patientContext) {
        ToDoChangesFragment fragment = new ToDoChangesFragment();

        // Store values into bundle
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null response means the data is still loading, so the loading view is shown. Otherwise the
     * adapter is filled, and the empty state is shown when the change list is null or has size 0.
     */
    private void showResponse(GetToDoChangesServiceResponse changesResponse) {
        if (changesResponse == null) {
            if (loadingContainer != null) {
                loadingContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // updateChanges ignores a null context, so if the fragment is detached the adapter
            // keeps its old rows while the empty-state view still updates.
            adapter.updateChanges(this.getContext(), changesResponse);
            if (noChangesView != null) {
                if (changesResponse.getChanges() == null || changesResponse.getChanges().size() == 0) {
                    noChangesView.setVisibility(View.VISIBLE);
                } else {
                    noChangesView.setVisibility(View.GONE);
                }
            }
            if (loadingContainer != null) {
                loadingContainer.setVisibility(View.GONE);
            }

            // Recomputed on every shown response. It keeps its last value when a null response
            // arrives.
            hasOverdue = hasOverdueChanges(changesResponse.getChanges());
        }
    }

    private PatientContext getPatientContext() {
        if(this.getArguments() != null && this.getArguments().containsKey("ToDo_PatientContext")) {
            return (PatientContext) this.getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }

    }

    @Override
    public void onChangeSelected(ToDoChange change) {
        ToDoComponentHostFragment hostFragment = (ToDoComponentHostFragment)getParentFragment();

        if(hostFragment != null) {
            hostFragment.setAccessibilityImportant(false);

            Fragment newFragment = null;

            // Opens the web detail view when there is no patient context or organization, or when
            // both web features are available. Only an organization without either feature gets
            // the native detail fragment.
            if (getPatientContext() == null ||
                    getPatientContext().getOrganization() == null ||
                    (getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB) &&
                    getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.MO_TO_DO_CHANGE_DETAILS))) {

                IToDoComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(
                        ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (componentAPI != null && this.getContext() != null) {
                    // getPatientContext() may be null on this path, and it is passed through
                    // unchanged.
                    newFragment = componentAPI.createToDoWebFragment(getPatientContext(),
                            this.getContext(), change.getChangeId(), change.getChangeDAT());
                }
            } else {
                newFragment = ToDoChangeDetailFragment.newInstance(getPatientContext(), change, change.isViewedByUser());
            }

            FragmentManager manager = hostFragment.getFragmentManager();

            // Nothing is opened, marked or tracked if no fragment was created or there is no
            // manager.
            if (newFragment != null && manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();

                // Pushes the detail view onto the back stack, so going back returns to this list.
                transaction.add(R.id.wp_component_frame, newFragment).addToBackStack(null).commit();

                // Marks the change as acknowledged through the top to-do host, only the first time
                // it is opened.
                if(!change.isViewedByUser()) {
                    Fragment todoTop = manager.findFragmentByTag("ToDo.tasks.ToDoHostFragment");
                    if(todoTop instanceof ToDoComponentHostFragment) {
                        ((ToDoComponentHostFragment)todoTop).acknowledgeChange(change);
                    }
                }

                host.trackChangeOpened(change.getChangeDAT(), change.getChangeId());
            }
        }
    }

    /**
     * Counts unviewed changes in the host's current response. A null response or null list gives
     * 0. Throws if called before onAttach sets host.
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        GetToDoChangesServiceResponse changesResponse = host.getChangesResponse();

        if (changesResponse != null && changesResponse.getChanges() != null) {
            for (ToDoChange change : (List<ToDoChange>) changesResponse.getChanges()) {
                if (!change.isViewedByUser()) {
                    unreadCount++;
                }
            }
        }
        return unreadCount;
    }

    /**
     * Reflects the last response passed to showResponse, not the host's current data.
     */
    public boolean isOverdue() {
        return hasOverdue;
    }

    // region ToDoChangesListener Functions

    @Override
    public void onChangesLoaded(GetToDoChangesServiceResponse changesResponse) {
        ToDoComponentHostFragment hostFragment = (ToDoComponentHostFragment)getParentFragment();

        // Runs before the response is displayed, and only while the parent has a context.
        if(hostFragment != null && hostFragment.getContext() != null) {
            TodoUtil.showMyChartRef(hostFragment.getContext());
        }

        showResponse(changesResponse);
    }

    @Override
    public void onChangesError(WebServiceFailedException e) {
        if(loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        if(errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        // If the host reports that it handled the error as fatal, the generic server error is not
        // shown.
        if(this.getContext() instanceof IComponentHost){
            if(!((IComponentHost) this.getContext()).handleFatalError(e)){
                TodoUtil.showServerError(getActivity());
            }
        }
        else {
            TodoUtil.showServerError(getActivity());
        }
    }

    // endregion


    // region Fragment Functions

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws if there is no parent fragment or the parent does not implement ChangesHost; in
        // the no-parent case, the toString call throws a NullPointerException first.
        Fragment hostFragment = getParentFragment();
        if (hostFragment instanceof ChangesHost) {
            this.host = (ChangesHost)hostFragment;
        } else {
            throw new IllegalArgumentException(hostFragment.toString()
                    + " must implement " + ChangesHost.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Relies on onAttach having run first, so getContext() is not null here.
        adapter = new ChangesAdapter(this.getContext(), getPatientContext());
        adapter.setChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedState) {
        View view = inflater.inflate(R.layout.wp_todo_changes_fragment, group, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.wp_todo_changes_recycler_view);
        loadingContainer = view.findViewById(R.id.Loading_Container);
        errorView = view.findViewById(R.id.wp_error_view);
        noChangesView = view.findViewById(R.id.wp_no_todo_changes);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        //Show or hide the loading view and "no changes" view depending on whether the patient has
        //point access or not
        if (TodoUtil.hasAssignedTasksPoint(getPatientContext())) {
            showResponse(host.getChangesResponse());
        } else {
            loadingContainer.setVisibility(View.GONE);
            noChangesView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes from the host each time the fragment resumes, to pick up changes such as
        // viewed flags after returning from a detail view. It does not touch the loading or
        // empty-state views.
        if(host.getChangesResponse() != null){
            adapter.updateChanges(this.getContext(), host.getChangesResponse());
        }
    }

    // endregion

    public boolean hasOverdueChanges(List changes) {
        if(changes == null || changes.size() == 0) {
            return false;
        }

        for (int i = 0; i < changes.size(); i++) {
            if (changes.get(i) instanceof ToDoChange &&
                    DateUtil.isBeforeToday(((ToDoChange) changes.get(i)).getChangeInstant())) {
                return true;
            }
        }

        return false;
    }
}
