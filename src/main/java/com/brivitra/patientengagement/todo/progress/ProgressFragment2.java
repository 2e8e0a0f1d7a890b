package com.brivitra.patientengagement.todo.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.service.GetProgressServiceResponse;
import com.brivitra.patientengagement.todo.shared.SegmentedControl;
import com.brivitra.patientengagement.todo.utilities.ThemeUtil;

/**
 * This fragment is responsible to hold and load the progress data feed into the RecyclerView and UI.
 */
public class ProgressFragment2 extends Fragment implements SegmentedControl.OnSegmentSelectedListener, ProgressAdapter.TaskCountProvider {

    /**
     * Caps how many progress cell views the RecyclerView keeps in its recycled pool, so a long
     * list can be scrolled without inflating a fresh cell for each row.
     */
    private static final int MAX_CELL_VIEWS_TO_POOL = 10;
    private GifView headerAnimation;

    //Date range values
    public enum ProgressRange {
        /**
         * The value doubles as the segment index in the header's segmented control: 0, 1 and 2
         * match the three segment labels in order, and -1 is never a segment.
         */
        UNKNOWN(-1),
        LAST_WEEK(0),
        LAST_MONTH(1),
        LAST_THREE_MONTHS(2);

        private final int value;
        ProgressRange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value with no match, such as a stale or out-of-range index, falls back to LAST_WEEK
         * rather than UNKNOWN, so a selection always maps to a real range.
         */
        public static ProgressRange fromInt(int value) {
            for (ProgressRange range : ProgressRange.values()) {
                if (range.getValue() == value) {
                    return range;
                }
            }

            return LAST_WEEK;
        }

        /**
         * Returns the day offset back from today, not the span length: a week is 6 days back plus
         * today, making 7 days in all. UNKNOWN gives 0.
         */
        public int getDaysForProgressRange() {
            switch (this) {
                case LAST_WEEK:
                    return 6;
                case LAST_MONTH:
                    return 29;
                case LAST_THREE_MONTHS:
                    return 89;
                default:
                    return 0;
            }
        }
        /**
         * This is the inverse of getDaysForProgressRange. Only 6, 29 and 89 match, and any other
         * count gives UNKNOWN. Since UNKNOWN maps to 0 days, an input of 0 also returns UNKNOWN.
         */
        public static ProgressRange fromNumDays(int numDays) {
            for (ProgressRange range : ProgressRange.values()) {
                if (range.getDaysForProgressRange() == numDays) {
                    return range;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Fragment initializer
     *
     * @param patientContext The patient context used by the session.
     * @return a new instance of {@link ProgressFragment2}.
     */
    @NonNull
    public static ProgressFragment2 newInstance(@NonNull PatientContext patientContext) {
        ProgressFragment2 instance = new ProgressFragment2();
        // Setting the range here means a fresh instance starts on the first segment. onCreateView
        // also falls back to LAST_WEEK if the field is ever null.
        instance.selectedRange = ProgressRange.LAST_WEEK;

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        instance.setArguments(args);

        return instance;
    }

    public interface ProgressDataProvider {
        /**
         * Query if the data is ready to display.
         *
         * @return Bool denoting if data is ready.
         */
        boolean isDataReady();

        /**
         * Refresh the data.
         */
        void refreshData();

        /**
         * Get the cached progress response for the given range.
         *
         * @param range Range to get data for.
         * @return Cached data for the given range or null if there is no data.
         */
         GetProgressServiceResponse getProgressResponse(ProgressRange range);

        /**
         * Get the number of tasks for the given {@link com.brivitra.patientengagement.todo.models.Task.DocType}
         *
         * @param docType DocType to get the task count for.
         * @return Integer with the task count.
         */
        int getTaskCount(Task.DocType docType);

        /**
         * Get the string to display to the user with a Toast.
         *
         * @param range Current date range
         * @return null if no message is available, otherwise the message.
         */
        String getToastMessage(ProgressRange range);
    }

    private ProgressDataProvider dataProvider;
    private ProgressAdapter progressAdapter;

    private ProgressRange selectedRange;

    private boolean showErrorToasts = false;

    /**
     * Called when progress data for a range has loaded.
     *
     * @param headerRefreshingEnabled Bool to enable refresh animation in list header (for header refresh view holder).
     * @param range The range whose data has loaded.
     */
    public void onProgressLoaded(boolean headerRefreshingEnabled, ProgressRange range) {
        // Results for ranges other than the one shown are ignored for display, though they may
        // still start the header refresh below.
        if (selectedRange == range) {
            GetProgressServiceResponse progressResponse = dataProvider.getProgressResponse(range);
            // The response is assumed non-null here, unlike in onSelectionChanged. An empty list
            // returns early, so the header refresh flag is not set in that case.
            if (progressResponse.getProgressList().isEmpty()) {
                progressAdapter.resetItems();
                if (showErrorToasts) {
                    ToastUtil.makeText(getContext(), getString(R.string.wp_todo_progress_no_task_data_found), 3).show();
                }
                return;
            } else {
                progressAdapter.setProgressResponse(progressResponse);
            }
        }

        if (headerRefreshingEnabled) {
            progressAdapter.setHeaderRefreshing(true);
        }
    }

    @Override
    public int getTaskCount(Task.DocType docType) {
        // GENERIC and LINK tasks are counted together under the GENERIC count. Any other type
        // passes straight through.
        if (docType == Task.DocType.GENERIC) {
            return dataProvider.getTaskCount(Task.DocType.GENERIC) + dataProvider.getTaskCount(Task.DocType.LINK);
        }
        return dataProvider.getTaskCount(docType);
    }

    /**
     * Clears the list only when the failed range is the one on screen. The error toast is shown
     * only when the parent has enabled it.
     */
    public void onProgressError(boolean headerRefreshingEnabled, ProgressRange range) {
        if (range == selectedRange) {
            progressAdapter.resetItems();
            if (showErrorToasts) {
                ToastUtil.makeText(getContext(), getString(R.string.wp_todo_progress_error_loading_task_data), 3).show();
            }
        }

        if (headerRefreshingEnabled) {
            progressAdapter.setHeaderRefreshing(true);
        }
    }

    @Override
    public void onSelectionChanged(final int index) {
        // The segment index maps directly to a range value. Missing cached data clears the list
        // rather than leaving the previous range's rows visible.
        selectedRange = ProgressRange.fromInt(index);
        GetProgressServiceResponse progressResponse = dataProvider.getProgressResponse(selectedRange);
        if (progressResponse == null || progressResponse.getProgressList() == null) {
            progressAdapter.resetItems();
        } else {
            progressAdapter.setProgressResponse(progressResponse);
        }

        // A non-null message from the provider is shown every time the selection changes.
        String toastMessage = dataProvider.getToastMessage(selectedRange);
        if (toastMessage != null) {
            ToastUtil.makeText(getContext(), toastMessage, 3).show();
        }
    }

    public void setShowErrorToasts(boolean showErrorToasts) {
        this.showErrorToasts = showErrorToasts;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        // A null parent also fails this check, because instanceof is false for null. In that case
        // parent.toString() throws a NullPointerException instead of the intended exception.
        if (!(parent instanceof ProgressDataProvider)) {
            throw new IllegalArgumentException(parent.toString() +" must implement "+ProgressDataProvider.class.getName());
        }
        dataProvider = (ProgressDataProvider) parent;
        System.runFinalization();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.wp_todo_progress_fragment, container, false);
        rootView.setBackgroundColor(ThemeUtil.getBackgroundColor(getContext(), ThemeUtil.getCurrentTheme()));

        progressAdapter = new ProgressAdapter();

        //Reset the progress data to something valid before loading from backing store.
        if (selectedRange == null) {
            selectedRange = ProgressRange.LAST_WEEK;
        }
        // dataProvider is set in onAttach, which runs before this, so it is normally non-null. The
        // cached response is read twice; the null check happens only on the first read.
        if (dataProvider != null && dataProvider.getProgressResponse(selectedRange) != null) {
            progressAdapter.setProgressResponse(dataProvider.getProgressResponse(selectedRange));
        } else {
            progressAdapter.resetItems();
        }
        // The count provider is set after the items are loaded, so any work the adapter does while
        // loading items runs without it.
        progressAdapter.setCountProvider(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Clear the header animation.
        if (headerAnimation != null) {
            headerAnimation.stopAnimation();
        }
        System.runFinalization();
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header holder exists only after binding, so on the first resume the segment
        // highlight is left for the adapter to set.
        if (progressAdapter != null && progressAdapter.hasHeaderHolder()) {
            progressAdapter.onRangeSelected(selectedRange);
        }

        // Request data refresh
        dataProvider.refreshData();

        //Make sure that everything is up to date
        if (!dataProvider.isDataReady()) {
            // The else branch calls progressAdapter without a null check. That assumes
            // onCreateView has already run, which the fragment lifecycle ensures before onResume.
            if (progressAdapter != null) {
                //Stop the header refresh animation.
                progressAdapter.setHeaderRefreshing(false);
            }
        } else {
            progressAdapter.setProgressResponse(dataProvider.getProgressResponse(selectedRange));
            progressAdapter.setHeaderRefreshing(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerAnimation = view.findViewById(R.id.headerProgressBaseAnimation);
        // The animation plays the same theme resource it is given here. The -1 is passed through
        // to GifView.startAnimation as is.
        headerAnimation.setAnimationResources(new int[] {ThemeUtil.getHeaderAnimationResource(ThemeUtil.getCurrentTheme())});
        headerAnimation.startAnimation(ThemeUtil.getHeaderAnimationResource(ThemeUtil.getCurrentTheme()), -1);

        // Setup footer image
        ImageView footerImage = view.findViewById(R.id.footerProgressImage);
        // A resource id of 0 means the theme has no footer image, so the layout default is kept.
        if (ThemeUtil.getFooterImageResource(ThemeUtil.getCurrentTheme()) != 0) {
            footerImage.setImageDrawable(getContext().getDrawable(ThemeUtil.getFooterImageResource(ThemeUtil.getCurrentTheme())));
        }

        RecyclerView recyclerView = view.findViewById(R.id.wp_todo_progress_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The pool limit applies only to the cell view type. Other view types keep the
        // RecyclerView default.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ProgressAdapter.ViewType.TO_DO_PROGRESS_CELL.getValue(), MAX_CELL_VIEWS_TO_POOL);
        recyclerView.setAdapter(progressAdapter);
    }
}
