// Row above the test results with the organization's pre-text; a tap hands the text to the list's listener.
package com.brivitra.patientengagement.testresults.views;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;

public class PreTextViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public PreTextViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.wp_testresults_pretext);
    }

    public void bind(String text, @Nullable TestResultListener listener) {
        // Parsed as HTML in compact mode, the same way as the post-text row.
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        // With no listener the click handler is cleared, so a recycled row keeps no handler from
        // an earlier bind; the handler passes on the raw HTML string given to bind, not the
        // rendered text.
        itemView.setOnClickListener(listener == null ? null : v -> listener.onPreTextTapped(text));
    }
}
