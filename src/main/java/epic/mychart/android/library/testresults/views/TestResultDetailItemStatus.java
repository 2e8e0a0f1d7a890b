/*
 * A frame that inflates a single status label and lets callers set its text.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * Row for showing the status text for test result details.
 */
public class TestResultDetailItemStatus extends FrameLayout {
    private TextView statusLabel;

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemStatus(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemStatus(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getItemLayoutId(), this);
        // The label lookup searches the layout just inflated into this frame.
        statusLabel = view.findViewById(R.id.wp_testdetail_status);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_status;
    }

    /**
     * Sets the status text for this view.
     * @param status The status text to be shown in the view.
     */
    public void setStatus(String status) {
        // Each call replaces the shown text.
        statusLabel.setText(status);
    }
}
