// Feed cell (layout wp_hmp_feed_error) telling that the home page could not be loaded, with a button to try again.
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;

import java.util.Collections;

public class ErrorFeedCell extends LinearLayout {

    public ErrorFeedCell(Context context) {
        super(context);
    }

    public ErrorFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the error; its retry button is handed to the listener as an action button item.
     */
    public void bind(ErrorFeedItem item, FeatureSelectionListener listener, IPEPerson person) {
        TextView message = findViewById(R.id.wp_hmp_feed_error_message);
        message.setText(R.string.wp_hmp_feed_error_message);
        FeedActionButtonsControl actions = findViewById(R.id.wp_hmp_feed_error_actions);
        String retry = getContext().getString(R.string.wp_hmp_feed_error_retry);
        actions.setActions(Collections.singletonList(
                new FeedActionButtonsControl.ActionButtonItem(item.getErrorType().name(), retry, "")), listener, person);
    }
}
