/*
 * Holds one row of the questionnaire list: it shows a task title and reports taps as adapter
 * positions to the ItemClickListener supplied by the adapter.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

/**
 * Holds data to be displayed in the questionnaire tasks list recycler view
 */
public class QuestionnaireViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public QuestionnaireViewHolder(View itemView, final QuestionnaireListAdapter.ItemClickListener listener) {
        super(itemView);

        titleView = itemView.findViewById(R.id.wp_todo_questionnaires_list_task_title_text);

        // Every tap goes through notifyItemClicked, which resolves the row's current position.
        itemView.setOnClickListener(v -> notifyItemClicked(listener, v));
    }

    private void notifyItemClicked(QuestionnaireListAdapter.ItemClickListener listener, View view) {
        int itemPosition = getAdapterPosition();
        // A tap arriving while the row has no adapter position, as after its item was removed, is
        // dropped.
        if (itemPosition != RecyclerView.NO_POSITION) {
            listener.onItemClick(itemPosition);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
