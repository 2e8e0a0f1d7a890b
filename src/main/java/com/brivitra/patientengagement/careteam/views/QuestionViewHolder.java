/*
 * Shows one question and its answer in a provider bio list. bind takes an untyped Pair whose first
 * and second values must both be CharSequence, since each is cast before setText.
 */
package com.brivitra.patientengagement.careteam.views;

import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

public class QuestionViewHolder extends RecyclerView.ViewHolder
{
    private final MyChartTextView question;
    private final MyChartTextView answer;

    public QuestionViewHolder(View itemView)
    {
        super(itemView);
        question = itemView.findViewById(R.id.wp_careteam_providerbio_question_question);
        answer = itemView.findViewById(R.id.wp_careteam_providerbio_question_answer);
    }

    public void bind(Pair data)
    {
        question.setText((CharSequence) data.first);
        answer.setText((CharSequence) data.second);
    }
}
