/*
 * The health advisories list: loads the patient's advisories and shows them in sections (overdue,
 * due, pending, not due), each under its header. A topic marked complete from its row reloads
 * the list.
 */
package epic.mychart.android.library.healthadvisories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.WebServiceResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener so that createAdvisoriesTask(this) reports back here, through onLoaded
 * with the advisories or through onError.
 */
public class HealthAdvisoriesActivity extends TitledMyChartActivity implements HealthAdvisoryRequests.AdvisoriesListener {

    /** Request code the mark-complete row uses to start HealthAdvisoryMarkCompleteActivity. */
    private static final int REQUEST_MARK_COMPLETE = 1;

    private RecyclerView listView;
    private View loadingView;
    private TextView emptyView;

    @Override
    protected boolean restoreCustomInstance(Object customInstanceState) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // The views are found before loadAdvisories runs, because it shows loadingView at once.
        // The RecyclerView needs its layout manager set before the adapter from onLoaded can lay
        // out rows.
        setTitle(getString(R.string.wp_advisories_title));
        listView = findViewById(R.id.wp_advisories_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        loadingView = findViewById(R.id.wp_advisories_loading);
        emptyView = findViewById(R.id.wp_advisories_empty);
        loadAdvisories();
    }

    private void loadAdvisories() {
        // Both onLoaded and onError hide the loading view again. This method is also the reload
        // path after a topic is marked complete.
        loadingView.setVisibility(View.VISIBLE);
        HealthAdvisoryRequests.createAdvisoriesTask(this);
    }

    @Override
    public void onLoaded(List result) {
        loadingView.setVisibility(View.GONE);
        List items = buildSections(result);
        // buildSections adds a header only for a non-empty section, so the list is empty exactly
        // when the server sent no advisories, and only then does the empty message show.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter replaces the old one on each load, so a reload shows the new list in full.
        listView.setAdapter(new HealthAdvisoryAdapter(this, items));
    }

    @Override
    public void onError(@Nullable WebServiceResult result) {
        // On error the list keeps its current adapter, and the result, which may be null, goes to
        // handleServiceResponse.
        loadingView.setVisibility(View.GONE);
        handleServiceResponse(result, true);
    }

    /**
     * Puts each advisory under its section's header, sections in the order overdue, due, pending,
     * not due; a section with no advisories gets no header.
     */
    private static List buildSections(List advisories) {
        // EnumMap iterates in the declaration order of Section, which gives the section order of
        // the output. Every section gets a list up front, so the get at the end of the loop never
        // returns null.
        Map<DummyHealthAdvisory.Section, List<HealthAdvisory>> sections = new EnumMap<>(DummyHealthAdvisory.Section.class);
        for (DummyHealthAdvisory.Section section : DummyHealthAdvisory.Section.values()) {
            sections.put(section, new ArrayList<>());
        }
        for (Object item : advisories) {
            HealthAdvisory advisory = (HealthAdvisory) item;
            DummyHealthAdvisory.Section section;
            // A pending update wins over the status, so an Overdue advisory whose update is
            // pending goes under Pending. DueSoon joins Due, and any other status, Unknown and
            // Completed included, lands in NotDue. Example: [A Completed, B Overdue, C Due with a
            // pending update] becomes [Overdue header, B, Pending header, C, NotDue header, A].
            if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending()) {
                section = DummyHealthAdvisory.Section.Pending;
            } else if (advisory.getStatus() == HealthAdvisory.Status.Overdue) {
                section = DummyHealthAdvisory.Section.Overdue;
            } else if (advisory.getStatus() == HealthAdvisory.Status.Due || advisory.getStatus() == HealthAdvisory.Status.DueSoon) {
                section = DummyHealthAdvisory.Section.Due;
            } else {
                section = DummyHealthAdvisory.Section.NotDue;
            }
            sections.get(section).add(advisory);
        }
        List<HealthAdvisory> items = new ArrayList<>();
        for (Map.Entry<DummyHealthAdvisory.Section, List<HealthAdvisory>> entry : sections.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                // The header is a DummyHealthAdvisory, a HealthAdvisory subclass, so headers and
                // advisories share one list for the adapter.
                items.add(new DummyHealthAdvisory(entry.getKey()));
                items.addAll(entry.getValue());
            }
        }
        return items;
    }

    @Override
    protected void onApiActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful return from the mark-complete screen reloads the list; a cancel leaves
        // it as it was.
        if (requestCode == REQUEST_MARK_COMPLETE && resultCode == Activity.RESULT_OK) {
            loadAdvisories();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_had_list;
    }

    @Override
    protected void onSaveState(Bundle state) {
    }
}
