package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.DateHeaderItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChangesAdapter extends RecyclerView.Adapter<ToDoChangesViewHolder>{

    interface ChangeListener {
        public void onChangeSelected(ToDoChange change);
    }

    /**
     * The types used to differentiate the view types used in the recycler view.
     *
     */
    public enum ItemViewType {
        UNKNOWN(0),
        INFORMATION_HEADER(1),
        HEADER(2),
        TO_DO_CHANGE_ITEM(3);

        private final int value;

        ItemViewType(final int newValue) {
            value = newValue;
        }

        static int toValue(ItemViewType type) { return type.value; }

        public int getValue() { return value; }

        /**
         * Linear search over the constants; an int with no matching constant maps to UNKNOWN, and
         * the base adapter's default type 0 already equals UNKNOWN's value.
         */
        public static ItemViewType fromInt(int viewType) {
            for (ItemViewType t : values()) {
                if (t.getValue() == viewType) {
                    return t;
                }
            }

            return ItemViewType.UNKNOWN;
        }
    }

    private List items;
    private ChangeListener changeListener;
    private PatientContext patientContext;

    public ChangesAdapter(Context context, PatientContext pContext){
        patientContext = pContext;

        // Starts with only the header so the list shows the information row before any data
        // arrives.
        items = new ArrayList();
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));
    }

    @Override
    public int getItemCount() {
        // Falls back to counting just the information header if the list is missing.
        if(items == null) {
            return 1;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 must be tested first, because the information header is also a String and
        // would otherwise be typed as a day HEADER.
        if(position == 0){
            return ItemViewType.toValue(ItemViewType.INFORMATION_HEADER);
        }
        else if (items.get(position) instanceof String) {
            return ItemViewType.toValue(ItemViewType.HEADER);
        } else if (items.get(position) instanceof ToDoChange) {
            return ItemViewType.toValue(ItemViewType.TO_DO_CHANGE_ITEM);
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(ToDoChangesViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Rebuilds the list from scratch. For example, changes at day A morning, day A evening and day
     * B give [info, label A, change1, change2, label B, change3]. Changes are grouped only when
     * they arrive next to each other, so the response order decides the grouping. A null context
     * leaves the current list untouched and sends no notification. A null response or null change
     * list leaves only the information header.
     */
    public void updateChanges(Context context, GetToDoChangesServiceResponse changesResponse) {
        if(context == null)
            return;

        items = new ArrayList();
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));

        if(changesResponse != null && changesResponse.getChanges() != null){
            // Null until the first change, so the first change always opens a new day group.
            Date dayHeader = null;

            for (int i = 0; i < changesResponse.getChanges().size(); i++) {
                // A label is added only when this change falls on a different day from the current
                // header date; the header then moves to this change's day.
                if (dayHeader == null || !DateUtil.isSameDay(dayHeader, ((ToDoChange) changesResponse.getChanges().get(i)).getChangeInstant())) {
                    dayHeader = DateUtil.toDate(((ToDoChange) changesResponse.getChanges().get(i)).getChangeInstant());
                    String dateString = DateHeaderItem.getDateLabel(context, dayHeader);
                    items.add(dateString);
                }

                items.add(changesResponse.getChanges().get(i));
            }
        }

        // The whole list was replaced, so the view is told that every row changed.
        notifyDataSetChanged();
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The click listener is replaced on every bind. It reads the entry at the captured position
     * when the tap happens, not at bind time.
     */
    public void bindItem(ToDoChangesViewHolder holder, final int position){
        holder.setItem(items.get(position));
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position) instanceof ToDoChange) {
                    if (changeListener != null) {
                        ToDoChange change = (ToDoChange)items.get(position);
                        changeListener.onChangeSelected(change);
                        // Re-binds the tapped row after the listener has handled the change.
                        notifyItemChanged(position);
                    }
                }
            }
        });
    }

    @Override
    public ToDoChangesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The int from getItemViewType is turned back into the enum to pick the layout and holder
        // class; day and change holders also receive the patient context.
        ItemViewType itemViewType = ItemViewType.fromInt(viewType);
        ToDoChangesViewHolder vh = null;

        switch(itemViewType) {
            case INFORMATION_HEADER: {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View v = inflater.inflate(R.layout.wp_todo_changes_info_header, viewGroup, false);

                vh = new InfoHeaderViewHolder(v);
                break;
            }

            case HEADER: {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View v = inflater.inflate(R.layout.wp_todo_day_header, viewGroup, false);

                vh = new DayHeaderViewHolder(v, patientContext);
                break;
            }

            case TO_DO_CHANGE_ITEM: {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                View v = inflater.inflate(R.layout.wp_todo_change_item, viewGroup, false);

                vh = new ChangeItemViewHolder(v, patientContext);
                break;
            }
        }

        return vh;
    }
}
