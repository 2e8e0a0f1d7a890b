// The list of a task's details in TaskDetailsFragment (which names it so): the task's header with its frequency,
// its comments, and the provider who completed it (tapping one opens the care team member's page).
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.interfaces.ProviderClickListener;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.ProviderViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskDetailsViewHolder;
import com.brivitra.patientengagement.happeningsoon.inpatient.views.TaskViewHolder;

import java.util.ArrayList;

/**
 * The rows list holds one view type for each row shown, so a position maps straight to its type
 * through that list.
 */
public class PersonalNotesManager extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int COMMENTS = 1;
    private static final int COMPLETED_BY = 2;

    private final EncounterContext encounterContext;
    private final InpatientEvent event;
    private final ProviderClickListener listener;
    private InpatientTaskEventDetails details;
    /**
     * Rows always come in the order header, comments, completed-by; with blank comments and a
     * completing provider, the list holds HEADER and COMPLETED_BY, and getItemCount returns 2.
     */
    private final ArrayList<Integer> rows = new ArrayList<>();

    PersonalNotesManager(EncounterContext encounterContext, Context context, InpatientEvent event, ProviderClickListener listener) {
        this.encounterContext = encounterContext;
        this.event = event;
        this.listener = listener;
    }

    /** The rows show once the details have loaded. */
    void setTaskDetails(InpatientTaskEventDetails details) {
        // The details are read at once, so they must not be null; calling this again rebuilds the
        // rows from scratch.
        this.details = details;
        rows.clear();
        // The header row is added whatever the details hold.
        rows.add(HEADER);
        if (!StringUtils.isBlank(details.getComments())) {
            rows.add(COMMENTS);
        }
        if (details.getCompletedByProvider() != null) {
            rows.add(COMPLETED_BY);
        }
        // A full refresh is used because the set of rows can change in size and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Before setTaskDetails the list is empty, so the adapter shows no rows and the still-null
        // details are never read during binding.
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case HEADER:
                return new TaskDetailsViewHolder(inflater.inflate(R.layout.event_details_task_details, parent, false));
            case COMMENTS:
                return new TaskViewHolder(inflater.inflate(R.layout.event_details_task_comments, parent, false));
            // The default branch serves COMPLETED_BY, the only other type the rows list can hold.
            default:
                return new ProviderViewHolder(inflater.inflate(R.layout.event_details_appointment_provider, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (rows.get(position)) {
            case HEADER:
                ((TaskDetailsViewHolder) holder).bindTask(event, details, ContextProvider.getCurrentTheme());
                break;
            case COMMENTS:
                ((TaskViewHolder) holder).onTaskDetailsSelected(details, encounterContext);
                break;
            default:
                ((ProviderViewHolder) holder).bindProvider(details.getCompletedByProvider(), encounterContext, listener);
                break;
        }
    }
}
