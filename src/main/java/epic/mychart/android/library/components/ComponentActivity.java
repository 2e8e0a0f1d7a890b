/*
 * Hosts one fragment, tagged "fragmentTag", and acts as its IComponentHost; the fragment is
 * recreated from the class and argument Bundle stored in the launching intent.
 * createIntentWithOptions writes those extras plus the title-bar and transition flags, and
 * onInitialize reads them back to create and attach the fragment, finishing the activity when they
 * are missing. navigateWithTransitions swaps, shows or launches fragments according to the
 * NavigationType. Window insets and system bars go either to the hosted fragment or to
 * SystemBarsUtils, depending on whether the fragment handles them itself.
 */
package epic.mychart.android.library.components;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * This class is intended to host Fragments that implement {@link IComponentFragment}.  In this activity, the
 * intent must contain the fragment class name ("fragmentClassName" extra) and the fragment arguments ("fragmentArguments"
 * extra) or else the activity will finish().
 */
public class ComponentActivity extends TitledMyChartActivity implements IComponentHost {

    /**
     * Its bottom margin follows the app bar's offset in onOffsetChanged.
     */
    private FrameLayout componentFrame;
    /**
     * Prevents a second shared-element launch while one is running; it is set when a launch starts
     * and cleared in onActivityResult.
     */
    private boolean transitionInProgress = false;
    /**
     * Changed by setRefreshEnabled and combined into canNavigateBack.
     */
    private boolean interactive = true;
    /**
     * Identifies the shared-element launch; onActivityResult clears transitionInProgress for any
     * request code, not just this one.
     */
    private static final int REQUEST_CODE_NAVIGATE_NEW_WORKFLOW = 1;

    private Fragment createFragmentFromIntent(){
        Fragment fragment = null;

        // Both extras are required; without either one, the activity finishes and null is
        // returned, which stops onInitialize before anything is attached.
        if(getIntent() == null || !getIntent().hasExtra("fragmentArguments") || !getIntent().hasExtra("fragmentClassName")){
            finish();
            return null;
        }

        Bundle fragmentArguments = getIntent().getBundleExtra("fragmentArguments");
        // The extra holds the Class object written by createIntentWithOptions; Class is
        // Serializable.
        Class fragmentClassName = (Class) getIntent().getSerializableExtra("fragmentClassName");

        try {
            // Needs a public no-argument constructor; if creation fails, the trace is printed,
            // fragment stays null, and nothing is attached.
            fragment = (Fragment) fragmentClassName.newInstance();
            fragment.setArguments(fragmentArguments);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    private Fragment findCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    private boolean hasTransitionAnimations() {
        // Defaults to false when the extra is absent, so intents from plain createIntent finish
        // without the transition-aware path.
        return getIntent() != null && getIntent().getBooleanExtra("hasTransitionAnimations", false);
    }

    public static Intent createIntent(Context context, Fragment fragment) {
        return createIntentWithOptions(context, fragment, false, false, false);
    }

    /** Same as createIntent. */
    public static Intent makeIntent(Context context, Fragment fragment) {
        return createIntent(context, fragment);
    }

    /** Same as createIntentWithOptions. */
    public static Intent makeTransitionIntent(Context context, Fragment fragment, boolean showUserInfoInTitleBar, boolean hideProfilePhoto, boolean hasTransitionAnimations) {
        return createIntentWithOptions(context, fragment, showUserInfoInTitleBar, hideProfilePhoto, hasTransitionAnimations);
    }

    public static Intent createIntentWithOptions(Context context, Fragment fragment, boolean showUserInfoInTitleBar, boolean hideProfilePhoto, boolean hasTransitionAnimations) {
        // A null fragment yields null rather than an Intent.
        if(fragment == null) return null;

        Intent intent = new Intent(context, ComponentActivity.class);
        // Only the arguments and the class travel in the intent, not the fragment instance, so the
        // hosted fragment is a fresh copy rebuilt from them.
        intent.putExtra("fragmentArguments", fragment.getArguments());
        intent.putExtra("fragmentClassName", fragment.getClass());
        intent.putExtra("showUserInfoInTitleBar", showUserInfoInTitleBar);
        intent.putExtra("hidePhotoInTitleBar", hideProfilePhoto);
        intent.putExtra("hasTransitionAnimations", hasTransitionAnimations);
        // Only fragments implementing IRemoteOrganizationSupport add hasH2GSupported; for all
        // others the extra is absent.
        if (fragment instanceof IRemoteOrganizationSupport) {
            boolean hasH2gSupported = ((IRemoteOrganizationSupport) fragment).isRemoteSessionSupported();
            intent.putExtra("hasH2GSupported", hasH2gSupported);
        }

        return intent;
    }

    @Override
    protected boolean isUserInfoHidden() {
        // Reads the flag that createIntentWithOptions stores as hidePhotoInTitleBar; when it is
        // absent, the user info is shown.
        if (getIntent() != null && getIntent().hasExtra("hidePhotoInTitleBar")) {
            return getIntent().getBooleanExtra("hidePhotoInTitleBar", false);
        }
        return false;
    }

    public static Intent addArgumentToIntent(Intent intent, String key, String value) {

        // Intents without fragment arguments are returned unchanged, and the key and value are
        // dropped.
        if (intent.hasExtra("fragmentArguments")) {
            Bundle existing = intent.getBundleExtra("fragmentArguments");
            if (existing == null) {
                existing = new Bundle();
            }
            existing.putString(key, value);
            intent.removeExtra("fragmentArguments");
            intent.putExtra("fragmentArguments", existing);
        }

        return intent;
    }

    @Override
    protected Object buildRetainedState() {
        return null;
    }

    @Override
    protected boolean restoreCustomInstance(Object retainedCustomInstance) {
        return false;
    }

    @Override
    protected void onSaveState(Bundle outState) {
    }

    @Override
    protected void onInitialize() {
        componentFrame = (FrameLayout) findViewById(R.id.wp_component_frame);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment already registered under the tag, as after recreation, is reused instead of
        // being rebuilt from the intent.
        Fragment currentFragment = fm.findFragmentByTag("fragmentTag");

        if(currentFragment == null){
            currentFragment = createFragmentFromIntent();
        }

        // Reached when the intent lacked the extras, in which case the activity is already
        // finishing, or when creating the fragment failed.
        if(currentFragment == null) return;

        // Only a fragment that is not yet added is placed into wp_component_frame under
        // fragmentTag.
        if(!currentFragment.isAdded()){
            transaction.add(R.id.wp_component_frame, currentFragment, "fragmentTag");
        }

        if(!transaction.isEmpty()) {
            if (hasTransitionAnimations()) {
                transaction.commitNow();
            } else {
                transaction.commit();
            }
        }
    }

    @Override
    protected void onActivityStateRestored(Bundle savedInstanceState) {

    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    protected void onLoadSucceeded() {
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected boolean isProxyMode() {
        // An explicit showUserInfoInTitleBar extra decides; otherwise, a queryparameters entry
        // named showUserInfoInTitleBar, in any case, with the value exactly "1" turns proxy mode
        // on.
        if (getIntent() != null && getIntent().hasExtra("showUserInfoInTitleBar")) {
            return getIntent().getBooleanExtra("showUserInfoInTitleBar", false);
        }

        ArrayList<Parameter> queryparameters = getIntent().getParcelableArrayListExtra("queryparameters");
        if (queryparameters == null) {
            return false;
        }

        for(Parameter param : queryparameters){
            if("showUserInfoInTitleBar".equalsIgnoreCase(param.getName()) && param.getValue().equals("1"))
                return true;

        }
        return false;
    }

    @Override
    public boolean handleFatalError(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean handleWebServiceError(WebServiceFailedException e) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                // When the activity finishes, it uses supportFinishAfterTransition only if the
                // intent set hasTransitionAnimations.
                if (hasTransitionAnimations()) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
            }
        } catch (IllegalStateException ex){
            // An IllegalStateException raised while handling the fragment manager falls back to
            // finishing the activity in the same two ways.
            if (hasTransitionAnimations()) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
        }
        // Always reports the back or finish as handled; the error argument is not consulted.
        return true;
    }

    @Override
    public void setToolbarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden app bar takes up no layout space.
        if (appBarLayout != null) {
            if (visible) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setTitleResource(int titleId) {
        Fragment currentFragment = findCurrentFragment();
        if (currentFragment != null && currentFragment.getId() == titleId) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                if (hasTransitionAnimations()) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onNavigationDone() {
        // Runs only when canNavigateBack allows it, which also requires interactive to be true.
        if (canNavigateBack()) {
            recheckAppointmentLocation();
        }
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType type) {

        // Passes no shared elements, so a NEW_WORKFLOW requested this way always takes the plain
        // startActivity path.
        navigateWithTransitions(fragment, type, null);
    }

    @Override
    public void navigateWithTransitions(Fragment fragment, NavigationType navType, Pair[] sharedElements){

        switch (navType){
            case DRILLDOWN:
            {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Reusing fragmentTag lets findCurrentFragment, shouldInterceptBack and
                // updateSystemBars find whichever fragment was placed last.
                fragmentTransaction.replace(R.id.wp_component_frame, fragment, "fragmentTag");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case REPLACEMENT:
            {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.wp_component_frame, fragment, "fragmentTag");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                break;
            }
            case ALERT:
                // Fragments that are not DialogFragments are ignored here, so nothing is shown for
                // them.
                if(fragment instanceof DialogFragment){
                    ((DialogFragment)fragment).show(getSupportFragmentManager(), "fragmentTag");
                }
                break;
            case NEW_WORKFLOW:
                // Without shared elements, the fragment opens in a new ComponentActivity; with
                // them, a scene transition starts, and the launch goes through
                // startActivityForResult so that onActivityResult can clear transitionInProgress.
                if (sharedElements == null || sharedElements.length <= 0) {
                    startActivity(createIntent(this, fragment));
                } else {
                    // While a transition is running, further shared-element requests are dropped
                    // rather than queued.
                    if (transitionInProgress == false) {
                        transitionInProgress = true;
                        // hasTransitionAnimations is set to true so the new activity finishes
                        // through supportFinishAfterTransition.
                        Intent intent = createIntentWithOptions(this, fragment, false, false, true);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, sharedElements);
                        startActivityForResult(intent, REQUEST_CODE_NAVIGATE_NEW_WORKFLOW, options.toBundle());
                    }
                }
                break;
            case INFORMATION_POPOVER:
                // Masks out the screen size class; LARGE and XLARGE screens get the popup
                // activity, and smaller ones get a full ComponentActivity.
                if((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
                    startActivity(ComponentPopupActivity.createIntent(this, fragment));
                }
                else{
                    startActivity(createIntent(this, fragment));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate sets the content view; the
        // overlay is turned off so that shared elements are drawn in the window's own view
        // hierarchy.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        getWindow().setSharedElementsUseOverlay(false);
        super.onCreate(savedInstanceState);

        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            updateSystemBars();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for every result, whatever the request code, so a new shared-element launch can
        // start again.
        transitionInProgress = false;

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        // Acts only when the requested state differs from isAppBarExpanded and isCancelable is
        // still false; because it sets isCancelable to true, later calls do nothing.
        if(appBarLayout != null && (progressVisible != isAppBarExpanded) && !isCancelable) {
            isCancelable = true;
            setToolbarVisible(true);
            appBarLayout.setExpanded(progressVisible, true);
        }
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean isBusy() {
        return getSupportFragmentManager().isStateSaved();
    }

    @Override
    public boolean shouldInterceptBack() {
        Fragment currentFragment = findCurrentFragment();
        if (currentFragment instanceof IComponentFragment) {
            IComponentFragment hostedFragment = (IComponentFragment) currentFragment;
            // A hosted IComponentFragment that reports it is ready to unload makes this return
            // true; otherwise the superclass decides.
            if (hostedFragment.isReadyToUnload()) {
                return true;
            }
        }
        return super.shouldInterceptBack();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.wp_com_component_activity;
    }

    //pragma mark - Insets and System Bars

    private void onBackStackChanged(FragmentManager fm, Fragment f) {
        // Only the hosted fragment, identified by fragmentTag, triggers a system bar update, so
        // attaching other fragments has no effect here.
        if ("fragmentTag".equals(f.getTag())) {
            updateSystemBars();
        }
    }

    public void updateSystemBars() {
        Fragment f = findCurrentFragment();

        if (f == null) {
            // Retry once the hosted fragment has been attached
            getSupportFragmentManager().addFragmentOnAttachListener((fm, attached) -> onBackStackChanged(fm, attached));
        } else if (f instanceof IComponentFragment && ((IComponentFragment) f).isBackHandled()) {
            final IComponentFragment componentFragment = (IComponentFragment) f;
            View v = findViewById(R.id.wp_component_container);

            // If the container view is missing, neither the insets listener nor the activity-level
            // bar setup is applied.
            if (v == null) return;

            // The fragment receives every inset, and returning CONSUMED keeps the container's
            // children from seeing them.
            ViewCompat.setOnApplyWindowInsetsListener(v, (view, insets) -> {
                componentFragment.onApplyInsets(insets, view);
                return WindowInsetsCompat.CONSUMED;
            });
        } else {
            // Fragments that do not handle insets themselves get the activity-level bar setup
            // applied across these five views.
            SystemBarsUtils.applyBrandedBackgrounds(this,
                    findViewById(R.id.wp_sudo_status_bar),
                    findViewById(R.id.wp_sudo_action_bar),
                    findViewById(R.id.wp_root_component_view),
                    findViewById(R.id.wp_main_layout_view),
                    findViewById(R.id.wp_component_container)
            );
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if(componentFrame != null && appBarLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) componentFrame.getLayoutParams();
            // The bottom margin equals the bar's measured height plus its offset; with a 168-pixel
            // bar, an offset of 0 gives a margin of 168, and an offset of -168 gives 0.
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            componentFrame.requestLayout();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Fragment f = findCurrentFragment();
        if (f instanceof IComponentFragment) {
            ((IComponentFragment) f).onHostDetached();
        }
    }

    @Override
    public boolean canNavigateBack() {
        // Back navigation needs both the superclass's permission and interactive, which
        // setRefreshEnabled controls.
        return IComponentHost.super.canNavigateBack() && interactive;
    }

    @Override
    public void setRefreshEnabled(boolean refreshEnabled) {
        interactive = refreshEnabled;
    }
}
