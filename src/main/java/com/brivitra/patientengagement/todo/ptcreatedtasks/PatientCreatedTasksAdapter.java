package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

/**
 * Adapter which converts PatientCreatedTask objects into cells for the recycler view.
 */
public class PatientCreatedTasksAdapter extends RecyclerView.Adapter<PatientCreatedTaskViewHolder> implements PatientCreatedTaskViewHolder.TaskCellListener {
    interface AdapterListener {
        void onDeleteRequested(int index);
        void onEditRequested(int index);
    }

    private final AdapterListener listener;
    /**
     * Null until the first setTasks, which hasTasks uses to tell "not loaded" from "loaded but
     * empty".
     */
    private List<PatientCreatedTask> tasks;

    PatientCreatedTasksAdapter(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditClick(int index) {
        if (listener != null) {
            listener.onEditRequested(index);
        }
    }

    @Override
    public int getItemCount() {
        if (tasks == null) {
            return 0;
        }
        return tasks.size();
    }

    /**
     * Assumes tasks has been set and the index is in range; an empty or unset list throws here.
     */
    public void removeItem(final int index) {
        tasks.remove(index);
        // Notifying just this position lets the recycler animate the removal instead of rebinding
        // every row.
        notifyItemRemoved(index);
    }

    @Override
    public void onDeleteClick(int index) {
        if (listener != null) {
            listener.onDeleteRequested(index);
        }
    }

    /**
     * Applies the complete list of tasks for this patient.
     * @param tasks All of the PatientCreatedTask objects for this patient.
     */
    public void setTasks(List<PatientCreatedTask> tasks) {
        this.tasks = tasks;
        this.notifyDataSetChanged();
    }

    /**
     * True for an empty but loaded list; use getItemCount to test for rows.
     */
    public boolean hasTasks() {
        return tasks != null;
    }

    @Override
    public void onBindViewHolder(PatientCreatedTaskViewHolder holder, int position) {
        bindTask(holder, position);
    }

    /**
     * Return the PatientCreatedTask from the adapter with the indicated list position, if available.
     * @param index The index in the data source of the desired PatientCreatedTask.
     */
    public PatientCreatedTask getTask(int index) {
        // Returns null for an out-of-range index, but expects tasks to have been set.
        if (index >= 0 && index < tasks.size()) {
            return tasks.get(index);
        }
        return null;
    }

    /**
     * Applies a PatientCreatedTask to a given view holder.
     * @param holder The cell to load.
     * @param index The index of a PatientCreatedTask within the collection, for the corresponding cell.
     */
    public void bindTask(PatientCreatedTaskViewHolder holder, int index) {
        // Out-of-range positions leave the holder unchanged, still showing its previous content.
        if (tasks != null && index >= 0 && index < tasks.size()) {
            holder.bind(tasks.get(index));
        }
    }

    @Override
    public PatientCreatedTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_pct_cell, parent, false);
        return new PatientCreatedTaskViewHolder(cell, this);
    }
}
