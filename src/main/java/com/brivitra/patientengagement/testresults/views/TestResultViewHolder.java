// One test result row: unread dot in the style of its kind, name, date and, for a linked organization, its source.
package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.TestResult;

import java.text.DateFormat;

public class TestResultViewHolder extends RecyclerView.ViewHolder {

    /** The tappable row; the adapter sets its click handling. */
    public final View itemLayout;
    private final UnreadIndicatorView unreadIndicator;
    private final TextView nameView;
    private final TextView dateView;
    private final TextView sourceView;

    public TestResultViewHolder(@NonNull View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.wp_testresults_item_layout);
        unreadIndicator = itemView.findViewById(R.id.wp_testresults_item_unread);
        nameView = itemView.findViewById(R.id.wp_testresults_item_name);
        dateView = itemView.findViewById(R.id.wp_testresults_item_date);
        sourceView = itemView.findViewById(R.id.wp_testresults_item_source);
    }

    /**
     * Binding one of the last two rows (the last result before the loading row) asks the listener
     * for the next page; the list ignores the call while a page loads or when all are loaded.
     */
    public void bind(TestResult result, PatientContext patientContext, int position, @Nullable TestResultListener listener) {
        nameView.setText(result.getName());
        dateView.setText(result.getResultDate() == null ? ""
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(result.getResultDate()));
        boolean unread = !Boolean.TRUE.equals(result.getRead());
        unreadIndicator.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        if (result.getResultType() != null) {
            unreadIndicator.setStyle(result.getResultType().getUnreadIndicatorStyle());
        }
        if (result.getOrganization() != null && result.getOrganization().isExternal()) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(result.getOrganization().getOrganizationName());
            sourceView.setOnClickListener(listener == null ? null : v -> listener.onResultSelected(result));
        } else {
            sourceView.setVisibility(View.GONE);
            sourceView.setOnClickListener(null);
        }
        RecyclerView.Adapter<?> adapter = getBindingAdapter();
        if (listener != null && adapter != null && position >= adapter.getItemCount() - 2) {
            listener.onLoadMore();
        }
    }
}
