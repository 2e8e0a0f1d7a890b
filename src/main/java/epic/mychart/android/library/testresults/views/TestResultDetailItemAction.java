/*
 * A frame that inflates a layout holding one action button and lets the caller attach the button's
 * click handler.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;

/**
 * View used for showing an action button on the Test Result Detail view.
 **/
public class TestResultDetailItemAction extends FrameLayout {

    /**
     * @see View#View(Context)
     */
    public TestResultDetailItemAction(Context context) {
        super(context);

        initViews();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public TestResultDetailItemAction(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private Button actionButton;

    private void initViews() {
        // Inflates into this frame, so the layout's views become its children and the button
        // lookup searches them.
        View view = View.inflate(getContext(), getItemLayoutId(), this);
        actionButton = view.findViewById(R.id.wp_testdetail_action_button);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_action;
    }

    /**
     * Sets the click listener to perform an action when the action button is clicked.
     * @param listener The click listener to be attached to the button.
     */
    public void setOnActionClickListener(OnClickListener listener) {
        // Replaces any earlier listener, because the button keeps only one click listener.
        actionButton.setOnClickListener(listener);
    }
}
