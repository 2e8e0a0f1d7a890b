// Scrolling view of the home page feed: observes the feed model and shows the cells of its items (the error cell when loading failed).
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.ErrorFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;

import java.util.Collection;

public class FeedView extends ScrollView {

    /**
     * Callbacks of the feed's host; the feed view needs none beyond its own handling today.
     */
    public static class FeedViewCallbacks {
    }

    private final LinearLayout content;
    private FeedLiveModel liveModel;
    private UserContext userContext;

    public FeedView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(INVISIBLE);
    }

    /**
     * Binds the view to the feed model and redraws it whenever the feed changes.
     */
    public void initialize(LifecycleOwner owner, UserContext userContext, int topPadding, int bottomPadding,
                           FeedLiveModel liveModel, FeedViewCallbacks callbacks) {
        this.userContext = userContext;
        this.liveModel = liveModel;
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
        liveModel.observeFeed(getContext(), userContext).observe(owner, subjects -> showFeed((Collection) subjects));
    }

    public FeedLiveModel getLiveModel() {
        return liveModel;
    }

    /**
     * The feed stays hidden until its host says it is ready to be shown.
     */
    public void setReadyForDisplay(boolean ready) {
        setVisibility(ready ? VISIBLE : INVISIBLE);
    }

    private void showFeed(Collection subjects) {
        content.removeAllViews();
        if (subjects == null) {
            return;
        }
        for (Object subject : subjects) {
            for (FeedItem item : ((Subject) subject).getFeedItems()) {
                if (item instanceof ErrorFeedItem) {
                    View cell = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed_error, content, false);
                    ((ErrorFeedCell) cell).bind((ErrorFeedItem) item, retryListener(),
                            userContext != null ? ((Subject) subject).getPerson(userContext) : null);
                    content.addView(cell);
                }
            }
        }
    }

    /**
     * Trying again invalidates the feed, which makes the feed model load it again.
     */
    private FeatureSelectionListener retryListener() {
        return (context, person, action) -> BroadcastManager.sendBroadcast(context,
                "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
    }
}
