package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ViewHelper;

import java.util.Calendar;

/**
 * An activity that will display the reading data for a single flowsheet row. The user can switch between various time periods for the row data.
 *
 * @see Flowsheet
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity implements DatePickerFragment.DatePickerListener {

    /**
     * The {@link Flowsheet} for which to display data.
     */
    private Flowsheet flowsheet;

    /**
     * The row specific data, used in getting the row specific flowsheet readings.
     */
    private FlowsheetRowWithReadings rowWithReadings;

    /**
     * The ID of the flowsheet row to display.
     */
    private String rowId;

    /**
     * The fragment wrapped in the activity containing the readings for the displayed flowsheet row.
     */
    private FlowsheetRowFragment fragment;

    /**
     * Layout containing all four tab containers.
     */
    private LinearLayout actionBarContainer;

    /**
     * Container for fragment
     */
    private FrameLayout fragmentContainer;

    /**
     * Flag for handling rotation events.
     */
    private boolean landscape;

    /**
     * Flag for handling right to left language.
     */
    private boolean rightToLeft;

    /**
     * Collection of Day/Week/Month/Year buttons.
     */
    private final Button[] tabButtons = new Button[4];

    /**
     * Returns the container captured in onInitialize; it is null before that runs, which is why
     * onOffsetChanged checks it.
     */
    private FrameLayout getFragmentContainer()
    {
        return fragmentContainer;
    }

    private int[] getTabLabelIds()
    {
        return new int[]{
                R.string.wp_day_week_month_year_tab_day_lite,
                R.string.wp_day_week_month_year_tab_week_lite,
                R.string.wp_day_week_month_year_tab_month_lite,
                R.string.wp_day_week_month_year_tab_year_lite,
        };
    }

    /**
     * Updates the visibility of the custom tabs in the ActionBar depending on the state of the Activity.
     */
    private void updateTabVisibility()
    {
        // Tabs show only on a phone in landscape for a numeric row; every other
        // combination hides them. Does nothing if setupToolbar did not set actionBarContainer.
        if (actionBarContainer == null)
        {
            return;
        }
        if (landscape && DeviceUtil.isNotTablet(this) && rowWithReadings.isNumeric())
        {
            actionBarContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            actionBarContainer.setVisibility(View.GONE);
        }
    }



    /**
     * Create an intent to launch this activity
     * @param context The context from which to launch this activity
     * @param flowsheet The flowsheet for which to display reading data for a single row within it.
     * @param rowId The {@link String} ID of the row for which to display reading data.
     * @return An intent which will launch this activity with the correct {@link Flowsheet} and {@link String} parameters to display the correct flowsheet row reading data for the correct flowsheet.
     */
    static Intent createIntent(Context context, Flowsheet flowsheet, String rowId)
    {
        // The extra keys here must match the strings read in onCreate exactly, or the activity
        // gets a null flowsheet and fails in onCreate.
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra("epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET", flowsheet);
        intent.putExtra("epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID", rowId);
        return intent;
    }

    private void onTabClick(int index, View view) {
        // The index is the tab's position in tabButtons, which is mirrored for right to left, so
        // the direction flag is passed to map it back to a period.
        onPeriodSelected(DayWeekMonthYear.get(index, rightToLeft));
    }



    private Button createTabButton(int labelId)
    {
        Button button = (Button)getLayoutInflater()
                .inflate(R.layout.wp_day_week_month_year_button, actionBarContainer, false);

        button.setText(labelId);

        return button;
    }

    /**
     * Styles the tab at index {@code index} as selected
     * @param index The index of the view in {@link #actionBarContainer}
     */
    private void styleSelectedTab(int index)
    {
        // Selected tab inverts the unselected style: branded tint text on a white background.
        tabButtons[index].setTextColor(
                ContextProvider.getCurrentTheme().getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
        tabButtons[index].setBackgroundResource(R.color.wp_White);
    }

    /**
     * Styles the tab at index {@code index} as unselected
     * @param index The index of the view in {@link #actionBarContainer}
     */
    private void styleUnselectedTab(int index)
    {
        tabButtons[index].setTextColor(getResources().getColor(R.color.wp_White, null));
        tabButtons[index].setBackgroundResource(R.drawable.wp_day_week_month_year_background);
    }

    /**
     * Only the selected index is persisted; all other tabs are restyled as unselected so exactly
     * one tab looks selected.
     */
    private void selectTab(int index)
    {
        for(int i = 0; i < tabButtons.length; i++)
        {
            if (index == i)
            {
                TrackMyHealthUtils.saveRangePosition(i);
                styleSelectedTab(i);
            }
            else
            {
                styleUnselectedTab(i);
            }
        }
    }

    @Override
    protected boolean restoreCustomInstance(Object customRetainedState)
    {
        return false;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        // Assigns fragmentContainer as a side effect; getFragmentContainer returns null until this
        // line runs.
        ViewTreeObserver vto = (fragmentContainer = findViewById(R.id.wp_general_fragment_container)).getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Keeps the listener registered until the app bar exists, so the margin is applied
                // on the first draw that has one.
                if(appBarLayout == null)
                {
                    return true;
                }
                // Removed after one use so the bottom margin is set to the app bar height only
                // once; onOffsetChanged adjusts it afterwards.
                getFragmentContainer().getViewTreeObserver().removeOnPreDrawListener(this);
                ((ViewGroup.MarginLayoutParams)getFragmentContainer().getLayoutParams())
                        .setMargins(0, 0, 0, appBarLayout.getMeasuredHeight());
                getFragmentContainer().requestLayout();
                return true;
            }
        });
        String title = rowWithReadings.getLabel();
        String unit = rowWithReadings.getTitle();

        // Exact class match, so subclasses of the insulin row fall through to the unit check
        // below.
        if (rowWithReadings.getClass() == FlowsheetInsulinRowWithReadings.class)
        {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, getString(R.string.wp_trackmyhealth_units));
        }
        else if (!StringUtils.isBlank(unit))
        {
            title = getString(R.string.wp_flowsheet_row_detail_title_with_unit, title, unit);
        }
        setTitle(title);

        // Get the fragment manager, and use it to find the FlowsheetRowFragment
        FragmentManager fragMan = getSupportFragmentManager();
        // After a recreate the fragment manager may already hold the fragment, so it is reused
        // rather than duplicated.
        fragment = (FlowsheetRowFragment)fragMan.findFragmentById(R.id.wp_general_fragment_container);

        // If it wasn't found, create a new one
        if (fragment == null)
        {
            fragment = FlowsheetRowFragment.newInstance(flowsheet, rowId);
        }

        // Add the FlowsheetRowFragment (if it hasn't already been added)
        if (!fragment.isAdded())
        {
            // Replaces whatever is in the container with this fragment and commits.
            fragMan.beginTransaction().add(R.id.wp_general_fragment_container, fragment).commit();
        }

        setupToolbar();
        updateTabVisibility();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void onLoadSucceeded() {
        // Not used
    }

    @Override
    protected void onLoadFailed() {
        // Not used
    }

    @Override
    protected void onActivityStateRestored(Bundle bundle) {
        // Not used
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        // Not used
    }

    @Override
    protected boolean isDataLoaded() {
        // Not used
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        // Not used
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        // Example: an app bar 168 pixels tall scrolled by a verticalOffset of -56 leaves a bottom
        // margin of 112.
        if(getFragmentContainer() != null && appBarLayout != null)
        {
            // Adjust margin via verticalOffset to follow the app bar's scroll offset.
            ((ViewGroup.MarginLayoutParams)getFragmentContainer().getLayoutParams())
                    .setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            getFragmentContainer().requestLayout();
        }
    }

    private void setupToolbar(){
        // Without an action bar or full authentication no tabs are built, so actionBarContainer
        // stays null.
        if(actionBar == null || WPAPIUserManager.getAuthenticationStatus() !=
                WPAPIAuthenticationStatus.FULLY_AUTHENTICATED){ return; }
        actionBar.setBackgroundDrawable(ViewHelper.getBarTintDrawable(this));
        actionBarContainer = actionBar.getCustomView().findViewById(R.id.wp_actionbar_right_container);

        int[] tabLabelIds = getTabLabelIds();
        for(int i = 0; i < tabButtons.length; ++i)
        {
            // Inflate the button
            Button button = createTabButton(tabLabelIds[i]);

            int position = i;
            if(rightToLeft)
            {
                // For right to left, buttons are added in label order but stored mirrored: with 4
                // tabs, the button at i = 0 goes to slot 3.
                position = tabLabelIds.length - i - 1;
            }
            tabButtons[position] = button;
            actionBarContainer.addView(button);
        }
        // Attach listeners once all buttons have been added
        for(int i = 0; i < tabButtons.length; ++i)
        {
            // Listeners are attached in a second pass because the mirrored slots are not all
            // filled until the first loop ends.
            int finalI = i;
            tabButtons[i].setOnClickListener(view -> onTabClick(finalI, view));
        }

        // Styles only the selected tab; the others keep the style from the inflated layout.
        styleSelectedTab(TrackMyHealthUtils.getMonthRangePosition(rightToLeft));
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // If we are finishing, remove the fragment
        if (isFinishing() && fragment != null)
        {
            // Removes the fragment only when the activity is truly finishing, not on a plain pause
            // or rotation.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /***************************************************************************************
    *  Lifecycle methods
    ***************************************************************************************/
    @Override
    protected void onLoginCreate(Bundle savedInstanceState) {
        // Restore the saved state
        super.onLoginCreate(savedInstanceState);

        // Keep track of whether we're in landscape or portrait
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Pull out the flowsheet and row ID from the intent
        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra("epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET");
        rowId = intent.getStringExtra("epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID");
        // Depends on the episode cache already holding details for this flowsheet and row; the
        // cast fails if the stored value is another type.
        rowWithReadings = (FlowsheetRowWithReadings) EpisodeCache.getDetailsMap(flowsheet.getEpisodeId()).get(rowId);
        rightToLeft = com.brivitra.patientengagement.core.utilities.LocaleUtil.isRightToLeft(getBaseContext());
    }

    /***************************************************************************************
     *  Event handlers/Listeners
     ***************************************************************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Update the landscape flag
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Update the action bar tab visibility
        updateTabVisibility();
    }

    // Called when one of the action bar range tabs is tapped
    public void onPeriodSelected(DayWeekMonthYear period)
    {
        // Update the fragment
        if (fragment != null && fragment.isAdded())
        {
            // The period is forwarded only while the fragment is attached, but the tab is restyled
            // either way.
            fragment.setPeriod(period);
        }

        selectTab(period.getPosition(rightToLeft));
    }

    @Override
    public void onDateCancelled() {
        if(fragment != null && fragment.isAdded()) {
            // Redisplay the data
            fragment.refresh();
        }
    }

    @Override
    public boolean onDateSelected(DatePickerFragment fragment, int year, int month, int day) {
        boolean fragmentAttached = this.fragment != null && this.fragment.isAdded();

        // Date was actually selected, so set it in the fragment
        if(year > 0 && month >= 0 && day >= 0 && fragmentAttached)
        {
            // Get the year, month and day out
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            // Only year, month and day are set; the time of day keeps the current time from
            // getInstance.
            calendar.set(year, month, day);

            this.fragment.setSelectedDate(calendar.getTime());
        }

        // If the fragment is attached, tell it to update the date range
        if (fragmentAttached)
        {
            // Refresh runs whether or not a new date was set, so a rejected date still redraws the
            // data.
            this.fragment.refresh();
        }
        return true;
    }
}
