package com.brivitra.patientengagement.todo.questionnaires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

/**
 * Displays a list of questionnaire task titles.
 */

public class QuestionnaireListAdapter extends RecyclerView.Adapter {
    /**
     * Holds the task titles. bindItem casts each element to String.
     */
    private List items;
    private ItemClickListener itemClickListener;

    /**
     * Constructor
     * @param dataset the titles of the questionnaire tasks to display
     * @param listener the click listener used when user click on data bound to a particular view holder
     */
    public QuestionnaireListAdapter(List dataset, ItemClickListener listener) {
        items = dataset;
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows. A null list would throw here.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder always creating QuestionnaireViewHolder.
        bindItem((QuestionnaireViewHolder) holder, position);
    }

    @Override
    @NonNull
    public QuestionnaireViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_todo_questionnaires_list_link_item, parent, false);

        return new QuestionnaireViewHolder(view, itemClickListener);
    }

    /**
     * Bind the view holder with data of the specific position
     * @param holder the view holder to use
     * @param position the data item to fetch from dataset
     */
    public void bindItem(QuestionnaireViewHolder holder, int position) {
        holder.setTitle((String) items.get(position));
    }

    /**
     * Listener class used for coordination when user click on a view holder item
     */
    public interface ItemClickListener {
        /**
         * Called immediately after an item is clicked
         * @param position the index of the clicked item
         */
        void onItemClick(int position);
    }
}
