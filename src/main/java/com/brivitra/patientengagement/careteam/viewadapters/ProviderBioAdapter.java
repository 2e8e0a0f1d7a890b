/*
 * Feeds a RecyclerView with one header row for a provider's bio, followed by one row per question.
 * Position 0 is always given the header type and every later position the question type.
 * updateDetails replaces both the details and the question list and refreshes the whole view.
 * Question rows therefore read questions at position minus one.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.views.ProviderBioHeaderViewHolder;
import com.brivitra.patientengagement.careteam.views.QuestionViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class ProviderBioAdapter extends RecyclerView.Adapter {
    private EncounterSpecificProviderBioDetails bioDetails;

    private ArrayList questions;

    private final PatientContext patientContext;
    private boolean expanded;

    public ProviderBioAdapter(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    /**
     * Example: bio details plus three questions give 4 rows; with no details set yet the count is
     * 0.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        if (bioDetails != null) {
            count += 1;
        }

        if (questions != null) {
            count += questions.size();
        }

        return count;
    }

    /**
     * Position 0 maps to type 0, the header, and all others to type 1; onCreateViewHolder uses the
     * same two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * bioDetails must be non-null because its questions are fetched immediately. The questions
     * depend on the patient context given to the constructor.
     */
    public void updateDetails(Context context, EncounterSpecificProviderBioDetails bioDetails, boolean expanded) {
        this.bioDetails = bioDetails;
        this.questions = bioDetails.getQuestions(context, patientContext);
        this.expanded = expanded;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passed to the header so it knows whether any questions follow.
        boolean hasQuestions = questions != null && questions.size() > 0;

        if (holder instanceof ProviderBioHeaderViewHolder && bioDetails != null) {
            ProviderBioHeaderViewHolder headerViewHolder = (ProviderBioHeaderViewHolder) holder;
            headerViewHolder.bind(bioDetails, expanded, hasQuestions, patientContext);
        } else if (holder instanceof QuestionViewHolder && questions != null && position <= questions.size()) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
            // Position 1 is the first question, at index 0, because the header fills position 0.
            questionViewHolder.bind((Pair) questions.get(position-1));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 0 inflates a question row.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_header, parent, false);
            return new ProviderBioHeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_question, parent, false);
            return new QuestionViewHolder(itemView);
        }
    }
}
