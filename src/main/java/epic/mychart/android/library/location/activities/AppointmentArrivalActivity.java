package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/**
 * An abstract class for the flow of activities/fragments involved in appointment arrivals.
 */
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost
{
    /**
     * @return The user context used by this activity
     */
    public abstract UserContext getUserContext();

    /**
     * Cancel the appointment arrival workflow.
     */
    public abstract void cancelWorkflow();

    /**
     * @return The fragment shown first by this activity
     */
    public abstract Fragment createContentFragment();

    /**
     * Read any intents and set fields to their values
     * @param intent The intent to read
     */
    public abstract void readIntentExtras(Intent intent);

    @Override
    protected boolean restoreCustomInstance(Object state) {
        return false;
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {
        // no-op
    }

    @Override
    protected void onInitialize() {
        // no-op
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // no-op
    }

    /**
     * Order matters: extras are read before the layout and theme so that getUserContext() is
     * filled in when the theme is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the intent that started this activity. If it is not present, we should return early
        Intent intent = getIntent();
        // With no intent, the activity is left with no layout and no fragment, and subclass fields
        // stay unset.
        if (intent == null) {
            return;
        }

        // Read the intent.
        readIntentExtras(intent);

        // Set the content view
        setContentView(R.layout.wp_apt_arrival_setup_activity);

        // Set the theme color
        if (getUserContext() != null && getUserContext().getOrganization() != null && getUserContext().getOrganization().getTheme() != null) {
            applyTheme(getUserContext().getOrganization().getTheme());
        }

        // On re-creation the fragment manager brings back the earlier fragments, so adding the
        // content fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            // Show content fragment.
            showFragment(createContentFragment(), false);
        }
        SystemBarsUtils.applyBrandedBackgrounds(this,
                          findViewById(R.id.wp_sudo_status_bar),
                          findViewById(R.id.wp_sudo_action_bar),
                          findViewById(R.id.wp_root_component_view),
                          findViewById(R.id.wp_main_layout_view),
                          findViewById(R.id.wp_fragment_frame));
    }

    /**
     * When the stack is empty, going back would leave the workflow, so the subclass is told to
     * cancel first. The decision still goes to the superclass.
     */
    @Override
    public boolean shouldInterceptBack() {
        // If the stack is empty, we want to cancel the arrival workflow.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            cancelWorkflow();
        }

        return super.shouldInterceptBack();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // no-op: We have no refresh functionality.
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException webServiceFailedException) {
        // no-op
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException webServiceFailedException) {
        // no-op
        return false;
    }

    @Override
    protected boolean usesCustomActionBar() {
        return true;
    }

    @Override
    protected void setupActionBar(final IPETheme theme) {
        // no-op
    }

    @Override
    protected void onLoadSucceeded() {
        // no-op
    }

    @Override
    protected void onLoadFailed() {
        // no-op
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected boolean isDataLoaded() {
        // no-op
        return false;
    }

    /**
     * Does nothing when there is no support action bar.
     */
    @Override
    public void setComponentTitle(String text) {
        // Update the title in the action bar.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }

        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayShowCustomEnabled(false);

        setTitle(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void showTitle(String title) {
        setComponentTitle(title);
    }

    @Override
    public void setTitleResource(int id) {

    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public void setToolbarVisible(boolean shouldShow) {
        AppBarLayout appBarLayout = this.appBarLayout;
        if (appBarLayout != null) {
            if (shouldShow) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType) {
        // REPLACEMENT deliberately has no break, so it falls through to DRILLDOWN's showFragment
        // call with addToBackStack false. DRILLDOWN alone adds to the back stack.
        switch (navigationType) {
            case REPLACEMENT:
                getSupportFragmentManager().popBackStack(null, 1);
            case DRILLDOWN:
                showFragment(fragment, navigationType == NavigationType.DRILLDOWN);
                break;
            // A non-dialog fragment sent as ALERT is ignored.
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "");
                }
        }

        // Insets are applied again after every navigation, including an ignored ALERT.
        SystemBarsUtils.applyBrandedBackgrounds(this,
                          findViewById(R.id.wp_sudo_status_bar),
                          findViewById(R.id.wp_sudo_action_bar),
                          findViewById(R.id.wp_root_component_view),
                          findViewById(R.id.wp_main_layout_view),
                          findViewById(R.id.wp_fragment_frame));
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navigationType, Pair<View, String>[] viewAndTransitionNamePairs) {
        // Use defaults since we aren't using special transitions.
        navigateTo(fragment, navigationType);
    }

    /**
     * A null fragment is ignored. A fragment that is already added adds nothing, so the emptiness
     * check below skips the commit.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack)
    {
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Only add the fragment if it is not already displayed
        if (!fragment.isAdded()) {
            fragmentTransaction.replace(R.id.wp_fragment_frame, fragment);
            fragmentTransaction.setTransition(4097);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
        }

        // Commit only if the transaction holds operations.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
        }
    }

    /**
     * Darkens the header color by blending it 20% toward black for the status bar and action bar.
     * For example, a white header 0xFFFFFFFF gives 255 × 0.8 = 204 per channel, which is
     * 0xFFCCCCCC.
     */
    private void applyTheme(IPETheme theme)
    {
        int colorBlack = getResources().getColor(R.color.wp_Black);
        int animationColor = ColorUtils.blendARGB(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), colorBlack, .2f);
        getWindow().setStatusBarColor(animationColor);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(animationColor));
        }
    }
}
