/*
 * Feeds a RecyclerView with seven progress rows in fixed order: an overall header, then cells for
 * generic, education, MAR, questionnaire, flowsheet and appointment tasks. Rows start as empty
 * TaskTypeProgress placeholders from resetItems and are replaced from a
 * GetProgressServiceResponse, which supplies a fresh placeholder for any type it lacks. Each row's
 * view type follows its content type, onCreateViewHolder inflates the matching layout, and binding
 * pulls today's due counts from the TaskCountProvider. The header holder is captured during
 * binding so that range selection and refresh state can be forwarded to it later.
 */
package com.brivitra.patientengagement.todo.progress;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskTypeProgress;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;

import java.util.ArrayList;
import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter {
    /**
     * Supplies the due-today count for each cell. It has to be set before cells are bound, because
     * bindViewHolder calls it without a null check.
     */
    public interface TaskCountProvider {
        int getTaskCount(Task.DocType docType);
    }

    /**
     * Integer codes carried through RecyclerView's int view type and mapped back with fromInt.
     */
    public enum ViewType {
        UNKNOWN(0),
        HEADER(1),
        TO_DO_PROGRESS_CELL(2);

        private final int value;

        private ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes that match no constant map to UNKNOWN, for which onCreateViewHolder builds no
         * holder.
         */
        public static ViewType fromInt(int type) {
            for (ViewType viewType : values()) {
                if (viewType.getValue() == type) {
                    return viewType;
                }
            }
            return ViewType.UNKNOWN;
        }
    }

    /**
     * Raw list that holds only TaskTypeProgress entries; reads cast them back.
     */
    private List progressItems = new ArrayList();
    /**
     * Set only when a header row is bound and null until then, which is why setHeaderRefreshing
     * checks it and hasHeaderHolder exists.
     */
    private ProgressHeaderHolder headerHolder;
    private TaskCountProvider countProvider;

    public ProgressAdapter() {
        resetItems();
    }

    /**
     * A null response or a null list leaves the current rows in place but still triggers a redraw.
     * Otherwise the order matches resetItems, and each lookup falls back to an empty entry, so the
     * list still holds exactly seven rows.
     */
    public void setProgressResponse(GetProgressServiceResponse progressServiceResponse) {
        if (progressServiceResponse != null && progressServiceResponse.getProgressList() != null) {
            progressItems.clear();
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.OVERALL));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.GENERIC));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.EDUCATION));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.MAR));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.QUESTIONNAIRE));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.FLOWSHEET));
            progressItems.add(progressServiceResponse.getProgressFor(Task.DocType.APPOINTMENT));
        }
        notifyDataSetChanged();
    }

    public void setCountProvider(TaskCountProvider countProvider) {
        this.countProvider = countProvider;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
       bindViewHolder((ProgressViewHolder)holder, position);
    }

    @Override
    public int getItemCount() { return progressItems.size(); }

    /**
     * OVERALL becomes HEADER and the six task types become TO_DO_PROGRESS_CELL; any other type
     * yields UNKNOWN.
     */
    @Override
    public int getItemViewType(int position) {
        TaskTypeProgress progress = (TaskTypeProgress) progressItems.get(position);
        switch (progress.getContentType()) {
            case OVERALL:
                return ViewType.HEADER.getValue();
            case GENERIC:
            case MAR:
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case APPOINTMENT:
                return ViewType.TO_DO_PROGRESS_CELL.getValue();
            default:
                return ViewType.UNKNOWN.getValue();
        }
    }

    /**
     * Calls the header holder without a null check, so a header must have been bound first;
     * hasHeaderHolder lets callers test that.
     */
    public void onRangeSelected(ProgressFragment2.ProgressRange tag) {
        headerHolder.selectRange(tag);
    }

    public void setHeaderRefreshing(boolean isRefreshing) {
        if (headerHolder != null) {
            headerHolder.setActive(isRefreshing);
        }
    }

    public boolean hasHeaderHolder() {
        return headerHolder != null;
    }

    /**
     * Also runs from the constructor, so the adapter shows seven blank rows before any data
     * arrives.
     */
    public void resetItems() {
        progressItems.clear();
        progressItems.add(new TaskTypeProgress(Task.DocType.OVERALL));
        progressItems.add(new TaskTypeProgress(Task.DocType.GENERIC));
        progressItems.add(new TaskTypeProgress(Task.DocType.EDUCATION));
        progressItems.add(new TaskTypeProgress(Task.DocType.MAR));
        progressItems.add(new TaskTypeProgress(Task.DocType.QUESTIONNAIRE));
        progressItems.add(new TaskTypeProgress(Task.DocType.FLOWSHEET));
        progressItems.add(new TaskTypeProgress(Task.DocType.APPOINTMENT));
        notifyDataSetChanged();
    }


    /**
     * Every holder gets bind. Cells also get their title, watermark and due count, while a header
     * is kept in headerHolder for later range and refresh calls.
     */
    public void bindViewHolder(ProgressViewHolder holder, int position) {
        TaskTypeProgress progress = (TaskTypeProgress) progressItems.get(position);
        holder.bind(progress);
        if (holder instanceof ProgressCellViewHolder) {
            ProgressCellViewHolder progressCellViewHolder = (ProgressCellViewHolder) holder;
            progressCellViewHolder.setCategoryTitle(progress);
            progressCellViewHolder.setWatermarkImage(TaskInstance.getWatermark(progress.getContentType()));

            // Counts are read at bind time, so a changed count appears only after that row is
            // bound again.
            progressCellViewHolder.setDueTodayCount(countProvider.getTaskCount(progress.getContentType()));

        } else if (holder instanceof ProgressHeaderHolder) {
            headerHolder = (ProgressHeaderHolder) holder;
        }
    }

    /**
     * Returns null for UNKNOWN, because neither case matches it.
     */
    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.fromInt(viewType);

        ProgressViewHolder viewHolder = null;
        switch (type) {
            case HEADER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_header_view, parent, false);
                viewHolder = new ProgressHeaderHolder(view, parent.getContext(), parent);

                // The count provider also serves as the header's segment listener only when it
                // implements that interface; otherwise the header gets no handler.
                if (countProvider instanceof SegmentedControl.OnSegmentSelectedListener) {
                    ((ProgressHeaderHolder)viewHolder).setSegmentHandler((SegmentedControl.OnSegmentSelectedListener) countProvider);
                }
                break;
            case TO_DO_PROGRESS_CELL:
                View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_todo_progress_cell_view, parent, false);
                viewHolder = new ProgressCellViewHolder(cell);
                break;
        }

        return viewHolder;
    }
}
