/*
 * Hosts the Track My Health screens in a single fragment container: first a flowsheet list, then,
 * after a selection, a detail fragment that replaces it. Fragments are looked up by tag before
 * being created, so a recreated activity reuses what the FragmentManager restored rather than
 * stacking duplicates. Date-picker and day/week/month/year choices are forwarded only to an
 * attached detail fragment. Fragments are removed and the episode cache is cleared only when the
 * activity is finishing.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.DayWeekMonthYearFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

public class TrackMyHealthActivity extends TitledMyChartActivity
                                    implements FlowsheetListFragment.OnFlowsheetSelectedListener,
                                               DayWeekMonthYearFragment.DayWeekMonthYearListener,
                                               DatePickerFragment.DatePickerListener {

    private FlowsheetListFragment flowsheetListFragment;
    /**
     * Assigned in onInitialize when the list is not attached and in onFlowsheetSelected. Otherwise
     * it stays null, which makes the date callbacks do nothing.
     */
    private FlowsheetDetailFragment flowsheetDetailFragment;
    private FrameLayout fragmentContainer;

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onInitialize() {
        fragmentContainer = findViewById(R.id.wp_general_fragment_container);

        setTitle(BaseFeatureType.TRACK_MY_HEALTH.getName(this));

        FragmentManager fragmentManager = getSupportFragmentManager();
        flowsheetListFragment = (FlowsheetListFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_LIST");
        if (flowsheetListFragment == null) {
            flowsheetListFragment = FlowsheetListFragment.newInstance();
        }

        // The list is added only if neither it nor a restored detail fragment is already attached,
        // so a restored detail screen does not get the list placed over it.
        if (!flowsheetListFragment.isAdded()) {
            flowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL");
            if (flowsheetDetailFragment == null || !flowsheetDetailFragment.isAdded()) {
                fragmentManager.beginTransaction()
                        .add(R.id.wp_general_fragment_container, flowsheetListFragment, "TrackMyHealthActivity#TAG_FLOWSHEET_LIST")
                        .commit();
            }
        }
    }

    @Override
    protected void onActivityStateRestored(Bundle state) {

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
        return false;
    }

    @Override
    protected void onSaveState(Bundle outState) {

    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object savedInstanceState) {
        return false;
    }

    @Override
    public void onFlowsheetSelected(Flowsheet flowsheet, boolean shouldCreateGraph) {
        setTitle(flowsheet.getName());

        FragmentManager fragmentManager = getSupportFragmentManager();
        flowsheetDetailFragment = (FlowsheetDetailFragment) fragmentManager.findFragmentByTag("TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL");
        // A detail fragment already present under the tag is kept as it is, so the flowsheet and
        // shouldCreateGraph passed here reach only a newly created one.
        if (flowsheetDetailFragment == null) {
            flowsheetDetailFragment = FlowsheetDetailFragment.newInstance(flowsheet, shouldCreateGraph);
        }
        if (!flowsheetDetailFragment.isAdded()) {
            // replace takes the list fragment out of the container, and no back-stack entry is
            // added in this transaction.
            fragmentManager.beginTransaction()
                    .replace(R.id.wp_general_fragment_container, flowsheetDetailFragment, "TrackMyHealthActivity#TAG_FLOWSHEET_DETAIL")
                    .commit();
        }

        // Cleared so that onPause does not try to remove a list fragment that replace already took
        // out.
        flowsheetListFragment = null;

    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onAppBarOffsetChanged(appBarLayout, verticalOffset);
        if (fragmentContainer != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragmentContainer.getLayoutParams();
            // verticalOffset is zero when the app bar is fully expanded and negative as it
            // collapses. For example, a measured height of 200 with an offset of -150 gives a
            // bottom margin of 50.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            fragmentContainer.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a finishing activity clears EpisodeCache, so a configuration change keeps the
        // cache.
        if( isFinishing() ) {
            EpisodeCache.clearAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            if (flowsheetListFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(flowsheetListFragment).commit();
            }
            if (flowsheetDetailFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(flowsheetDetailFragment).commit();
            }
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment dialog, int year, int month, int day) {
        // Month is zero-based as in Calendar, hence the check month >= 0, while year and day must
        // be positive.
        if (year > 0 && month >= 0 && day > 0) {
            if (flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded()) {
                Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                // set(year, month, day) leaves the hour, minute and second of the current time in
                // place, so the date passed on carries the present time of day.
                cal.set(year, month, day);

                flowsheetDetailFragment.onDateChanged(cal.getTime());
            }
        }

        // True is returned whatever the input, including when nothing was forwarded.
        return true;
    }

    @Override
    public void onDateCancelled() {
        // Do nothing
    }

    @Override
    public void onDayWeekMonthYearSelected(DayWeekMonthYear dayWeekMonthYear) {
        if (flowsheetDetailFragment != null && flowsheetDetailFragment.isAdded()) {
            flowsheetDetailFragment.onDayWeekMonthYearChanged(dayWeekMonthYear);
        }
    }
}
