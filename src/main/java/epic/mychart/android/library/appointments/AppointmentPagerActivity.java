package epic.mychart.android.library.appointments;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Base for appointment screens that host a ViewPager; subclasses supply the adapter, the starting
 * page and any extra setup.
 */
public abstract class AppointmentPagerActivity extends TitledMyChartActivity {
    private ViewPager viewPager;

    /**
     * Called to initialize the activity.
     */
    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));

        // The layout from getLayoutResource must contain this id, or the adapter call below fails
        // on a null view.
        viewPager = findViewById(R.id.wp_appointment_view_pager);
        viewPager.setAdapter(createPagerAdapter());
        // Runs after the adapter is set, since the current item can only point at pages the
        // adapter provides.
        viewPager.setCurrentItem(getInitialPage());
    }

    /**
     * Overridden to set up the pager once the activity is created.
     * @param savedInstanceState The saved state, passed on to the superclass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPager runs only after super.onCreate, so subclasses can rely on whatever the
        // superclass prepared first.
        setupPager();
    }

    /**
     * Returns the resource to use for the layout of this Activity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.wp_apt_pager;
    }

    /**
     * Called to restore an Activity to an initialized state.
     * @param oldInstance The state for this Activity to be restored to.
     * @return True if this state can be successfully restored, false if it cannot.
     */
    @Override
    protected boolean restoreCustomInstance(Object oldInstance) {
        // Always false, so no retained instance is ever reused and the pager is rebuilt each time.
        return false;
    }

    /**
     * Called after an Activity's state has been restored.
     * @param savedInstanceState The passed-in arguments (unused)
     */
    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
    }

    /**
     * Called to check if the required data is loaded.
     * @return True if the data is loaded, false if not.
     */
    @Override
    protected boolean isDataLoaded(){
        // Always reports no data loaded; the pager content comes from the adapter, not from this
        // load cycle.
        return false;
    }

    /**
     * Called to check if the activity has the required data.
     * @return True if the activity has the data, false if not.
     */
    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    /**
     * Called when the loading of the required data succeeds.
     */
    @Override
    protected void onLoadSucceeded() {
    }

    /**
     * Called when the loading of the required data fails.
     */
    @Override
    protected void onLoadFailed() {
    }

    /**
     * Called to save the state of the Activity.
     * @param stateToSave The bundle to save the state into (unused)
     */
    @Override
    protected void onSaveState(Bundle stateToSave){
	}

    /**
     * Called to build the state of the Activity.
     * @return An object representing the Activity's builtState, which can be used to later restore the Activity.
     */
    @Override
    protected Object buildRetainedState() {
        // No retained state is built, matching restoreCustomInstance always returning false.
        return null;
    }

    /**
     * Called from onCreate, after the superclass has been created.
     */
    abstract void setupPager();

    /**
     * Gets the initial page of the pager.
     * @return The initial page of the pager.
     */
    abstract int getInitialPage();

    /**
     * Creates the pager adapter.
     * @return The pager adapter.
     */
    abstract FragmentStatePagerAdapter createPagerAdapter();
}
