/*
 * Drives a RecyclerView of test results from one mixed list: an optional pretext string first, the
 * TestResult rows, an optional loading sentinel, and an optional posttext string last. setItems
 * rebuilds that list, and getItemViewType classifies each entry by its type and position, which
 * selects the holder in onCreateViewHolder and the bind method in onBindViewHolder. Binding the
 * last row asks the listener for more results, and tapping an openable result row marks it read
 * and starts a detail screen whose Intent comes from the component API provider. The listener is
 * held only weakly.
 */
package com.brivitra.patientengagement.testresults.viewadapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.views.PostTextViewHolder;
import com.brivitra.patientengagement.testresults.views.PreTextViewHolder;
import com.brivitra.patientengagement.testresults.views.TestResultViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestResultsAdapter extends RecyclerView.Adapter {

    private static final int PRETEXT_ITEM_VIEW_TYPE = 1;
    /**
     * Sentinel stored in items as a plain String; a pretext or posttext with this same text would
     * also be shown as the loading row.
     */
    private static final String LOADING_TRACKER = "LOADING_TRACKER";
    private static final int TEST_RESULT_ITEM_VIEW_TYPE = 2;
    private static final int LOADING_TRACKER_ITEM_VIEW_TYPE = 3;
    private static final int POSTTEXT_ITEM_VIEW_TYPE = 4;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;
    private boolean canOpenDetails;
    /**
     * Holds Strings and TestResults together, so the bind code casts each entry according to the
     * view type computed for its position.
     */
    private List items = new ArrayList();
    private String sourceName;
    /**
     * Weak so the adapter does not keep its listener alive; getListener returns null once the
     * referent is gone.
     */
    private WeakReference<TestResultListener> listenerRef;
    private final boolean showAllResults;
    private String resultVisibility;

    /**
     * Builds the list with no pretext, posttext or loading row; setItems reads none of the final
     * fields assigned after it. items must be non-null, and a null canOpenDetails throws when
     * unboxed into the boolean field.
     */
    public TestResultsAdapter( PatientContext patientContext, EncounterContext encounterContext, List items, String sourceName, boolean showAllResults, String resultVisibility,  Boolean canOpenDetails) {
        setItems(null, null, items, false, sourceName, canOpenDetails);
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.showAllResults = showAllResults;
        this.resultVisibility = resultVisibility;
    }


    private TestResultListener getListener() {
        if (listenerRef == null) {
            return null;
        } else {
            return listenerRef.get();
        }
    }

    @Override
    public void onBindViewHolder(@SuppressWarnings("NullableProblems") RecyclerView.ViewHolder holder, int position) {
        // An empty list has no rows to bind, so returning here also skips the load-more request.
        if (items.isEmpty()) {
            return;
        }

        // Runs on every bind of the last position, including rebinds after scrolling back, so the
        // listener may receive repeated requests. With items [pretext, r1, r2, LOADING_TRACKER,
        // posttext], binding position 4, the posttext, is what triggers it.
        if (items.size() - 1 == position && getListener() != null) {
            getListener().onLoadMore();
        }

        Object item = items.get(position);

        int itemViewType = getItemViewType(position);

        switch (itemViewType) {
            case PRETEXT_ITEM_VIEW_TYPE:
                bindPreText((PreTextViewHolder)holder, (String)item);
                break;
            case TEST_RESULT_ITEM_VIEW_TYPE:
                bindTestResult((TestResultViewHolder)holder, position, (TestResult) item);
                break;
            case LOADING_TRACKER_ITEM_VIEW_TYPE:
                bindLoadingTracker();
                break;
            case  POSTTEXT_ITEM_VIEW_TYPE:
                bindPostText((PostTextViewHolder)holder, position, (String)item);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }
    }

    @SuppressWarnings({"NullableProblems", "unused"})
    private void bindPostText(PostTextViewHolder holder, int position, String text){
        holder.bind(text);
    }

    @SuppressWarnings({"CodeBlock2Expr"})
    private void bindTestResult(TestResultViewHolder holder, int position, final TestResult result) {
        holder.bind(result, patientContext, position, getListener());
        // Holders are recycled, so each bind either installs a fresh click listener or clears it
        // below; without the clearing, a holder reused from an openable row would stay clickable.
        if (canOpenResult(result)) {
            //setup the click listener here
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the shared TestResult read before opening; nothing here notifies the
                    // adapter, so the row reflects it only when it is next bound.
                    result.setRead(true);
                    ITestResultDetailComponentAPI componentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
                    // With no registered detail component, or a null Intent, the tap does nothing
                    // beyond marking read. Contexts, source name, visibility and canOpenDetails
                    // are read through the static accessors at tap time, so they reflect the
                    // latest setItems call rather than the state at bind time.
                    if (componentAPI != null) {
                        Intent i = componentAPI.createTestResultDetailIntent(getPatientContext(TestResultsAdapter.this),  getEncounterContext(TestResultsAdapter.this), v.getContext(), result.getObjectId(), result.getName(), result.getOrganization(), getSourceName(TestResultsAdapter.this), getResultVisibility(TestResultsAdapter.this), canOpenDetails(TestResultsAdapter.this));
                        if (i != null) {
                            v.getContext().startActivity(i);
                        }
                    }
                }
            });
            holder.itemLayout.setClickable(true);
        } else {
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setClickable(false);
        }
    }

    /**
     * Accessors through which the anonymous click listener reads adapter state.
     */
    static PatientContext getPatientContext(TestResultsAdapter adapter){
        return adapter.patientContext;
    }

    static EncounterContext getEncounterContext(TestResultsAdapter adapter){
        return adapter.encounterContext;
    }
    static String getSourceName(TestResultsAdapter adapter){
        return  adapter.sourceName;
    }

    static String getResultVisibility(TestResultsAdapter adapter) {
        return adapter.resultVisibility;
    }
    static boolean canOpenDetails(TestResultsAdapter adapter) {
        return adapter.canOpenDetails;
    }

    // Decides whether the test result row is tappable: always when all results are shown, else only for external organizations.
    private boolean canOpenResult(TestResult result) {
        if (showAllResults) {
            return true;
        } else {
            // A result with no organization is not tappable in this mode.
            return result.getOrganization() != null && result.getOrganization().isExternal();
        }

    }

    @SuppressWarnings("unused")
    private void bindPreText(PreTextViewHolder holder, String text) {
        holder.bind(text, getListener());
    }

    /**
     * The loading row carries no data, so there is nothing to bind.
     */
    private void bindLoadingTracker() {
        //no-op
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A String at position 0 is the pretext and any other non-sentinel String is posttext; a
        // list without pretext starts with a TestResult, so its trailing String still counts as
        // posttext. Anything that is not a String is treated as a TestResult.
        Object item = items.get(position);

        if (item instanceof String) {
            if (item.equals(LOADING_TRACKER)) {
                return LOADING_TRACKER_ITEM_VIEW_TYPE;
            } else {
                if (position == 0) {
                    return PRETEXT_ITEM_VIEW_TYPE;
                } else {
                    return POSTTEXT_ITEM_VIEW_TYPE;
                }
            }
        } else {
            return TEST_RESULT_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case PRETEXT_ITEM_VIEW_TYPE:
                View preTextContainerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_pretext_view, parent, false);
                viewHolder = new PreTextViewHolder(preTextContainerView);
                break;
            case TEST_RESULT_ITEM_VIEW_TYPE:
                View testResultContainerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_list_item, parent, false);
                viewHolder = new TestResultViewHolder(testResultContainerView);
                break;
            case LOADING_TRACKER_ITEM_VIEW_TYPE:
                View loadingTrackerContainerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_incremental_loading_indicator_view, parent, false);
                // The loading row needs no fields, so an anonymous subclass of the abstract
                // ViewHolder is enough.
                viewHolder = new RecyclerView.ViewHolder(loadingTrackerContainerView) {
                };
                break;
            case POSTTEXT_ITEM_VIEW_TYPE:
                View posttextContainerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_testresults_posttext_view, parent, false);
                viewHolder = new PostTextViewHolder(posttextContainerView);
                break;
            default:
                throw new IllegalStateException("Invalid view type");
        }

        return viewHolder;
    }

    /**
     * A null argument is ignored, leaving any earlier listener in place.
     */
    public final void setListener(TestResultListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<TestResultListener>(listener);
        }
    }

    public void setItems(String preText, String postText, List results, boolean isLoadingMore, String sourceName, Boolean canOpenDetails) {
        // Replaces the list rather than clearing it. When results is empty nothing is added, so
        // pretext, posttext and loader are hidden too and no rows show; results must be non-null.
        items = new ArrayList();
        this.sourceName = sourceName;
        this.canOpenDetails=canOpenDetails;
        if (results.size() > 0) {

            if (!StringUtils.isBlank(preText)) {
                items.add(preText);
            }
            items.addAll(results);
            if (isLoadingMore) {
                items.add(LOADING_TRACKER);
            }
            if (!StringUtils.isBlank(postText)) {
                items.add(postText);
            }
        }

        // A full refresh, since the list may have changed size and shape.
        notifyDataSetChanged();
    }
}
