// Row below the test results with the organization's post-text.
package com.brivitra.patientengagement.testresults.views;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

public class PostTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public PostTextViewHolder(@NonNull View itemView) {
        super(itemView);
        // The text view is looked up once here, so each bind only sets its text.
        textView = itemView.findViewById(R.id.wp_testresults_posttext);
    }

    public void bind(String text) {
        // The text is parsed as HTML in compact mode, so tags such as bold show as styling rather
        // than as raw markup.
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
    }
}
