/*
 * Runs a pre-login screen where the user pages through saved organizations and starts logins from
 * them. Each organization is a page of a ViewPager2, which may end with an add-organization card.
 * The org list comes from an activity-scoped LoginLiveModel through onChanged. Local broadcasts
 * bring login events, org-selection deep links, phonebook reloads and preference changes. Login
 * events go through handleLoginEvent, which queues them while the model is loading and replays
 * events that arrive while the fragment is paused. Every page change runs onOrgSelected, which
 * sets the theme, status bar color, background and indicator dots; deep links, auto-start ids and
 * the last login choose the first page.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener;
import com.brivitra.patientengagement.authentication.login.utilities.KeyboardObserver;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * Hosts the org pager and reacts to three feeds: org list changes from the model (as an Observer),
 * keyboard visibility (IKeyboardListener) and single-org updates (IOrganizationUpdateListener).
 * The host activity must be a PreloginActivity, because onOrgSelected casts getActivity() to that
 * type and the cast throws for any other activity.
 */
public class LoginFragment extends Fragment
        implements Observer<List<OrganizationLogin>>, KeyboardObserver.IKeyboardListener, IOrganizationUpdateListener {
    
    
    //region View Fields
    private CoreButton _manageOrgButton;
    private CoreButton _addOrgButton;
    private ImageView _myChartByEpicLogo;
    private ViewPager2 _orgPager;
    private ImageLoaderImageView _orgBackground;
    private View _loadingView;
    private View _loadingPhonebookView;
    /**
     * Failed-phonebook alert now on screen. While it is non-null, onChanged does not build a
     * second one. Its buttons set it back to null, so a later failure can alert again.
     */
    private AlertUtil.AlertDialogFragment _pbFailedToLoad;
    /*Login Token Views*/
    private View _loadingTokenView;
    private MyChartTextView _loadingTokenName;
    private ImageLoaderImageView _loadingTokenOrg;
    /*Org indicator views*/
    private LinearLayout _indicatorDots;
    /**
     * Scrolling container around the dot row. _dotListener scrolls it so the dot of the selected
     * org stays in view when there are more dots than fit.
     */
    private HorizontalScrollView _indicatorDotsParent;
    /*More Info Views*/
    private View _moreInfoView;
    /*Chevron Click Controls (right and left arrows)*/
    private LinearLayout _indicatorDotsClickControls;
    private CoreButton _rightArrow;
    private CoreButton _leftArrow;
    private View _indicatorDotsClickControlsDecrement;
    private View _indicatorDotsClickControlsIncrement;
    /*Header views*/
    protected View headerView;
    private View headerContentView;
    //endregion
    //region Model Fields
    protected LoginLiveModel _loginModel;
    //endregion
    //region Broadcast Key Fields
    public static final String ACTION_ORG_SELECT = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_ORG_SELECTED";
    /**
     * The actions in this group are handled by loginBroadcastReceiver. Each one must also be
     * listed in getLoginBroadcastFilter, or its broadcast is never delivered to the receiver.
     */
    public static final String ACTION_LAUNCH_GET_HELP = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP";
    public static final String ACTION_ORG_REMOVED = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_ORG_REMOVED";
    public static final String ACTION_PHONEBOOK_DATA_LOADED = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_PHONEBOOK_DATA_LOADED";
    public static final String ACTION_SUPPRESS_AUTO_START_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_SUPPRESS_AUTO_START_LOGIN";
    //endregion
    //region Broadcast Receivers
    private final BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        // Receives the actions from getLoginBroadcastFilter for the whole life of the fragment,
        // from onCreate to onDestroy, so it may run while the fragment is paused or has no view
        // yet.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The switch compares the action string read through getBroadcastAction. The literal
            // application and authentication actions must match the strings added in
            // getLoginBroadcastFilter.
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT":
                    // The same event may already be stored in the static pendingLoginEvent.
                    // Clearing it when the live broadcast arrives stops onResume from handling the
                    // same login event a second time.
                    if (IntentUtil.intentsEqual(pendingLoginEvent, intent)) {
                        pendingLoginEvent = null;
                    }
                    // While paused, only the latest login event is kept: a second event before
                    // onResume overwrites the first. onResume passes the kept event to
                    // handleLoginEvent.
                    if (_isPaused) {
                        _pausedLoginEvent = intent;
                        return;
                    }
                    handleLoginEvent(intent);
                    break;
                case ACTION_ORG_SELECT:
                    String orgId = intent.getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID");
                    // While the model has not reached SUCCESS, onChanged skips all pager setup.
                    // This call only pushes favorites to the authentication API, raises the
                    // failure alert if loading failed, and shows the phonebook spinner if loading
                    // is still running.
                    if (_loginModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS) {
                        onChanged(_loginModel.getFavoritedOrgs(context));
                    }
                    boolean warnUponSwitching = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", false);
                    handleOrgSelectDeepLink(orgId, warnUponSwitching);
                    break;
                case ACTION_ORG_REMOVED:
                    // Re-runs onChanged after an org was removed. onChanged reads the favorites
                    // from the model again, so the removed org's page disappears from the adapter.
                    onChanged(_loginModel.getOrganizations(context).getValue());
                    break;
                case ACTION_PHONEBOOK_DATA_LOADED:
                    onPhonebookDataLoaded();
                    break;
                case ACTION_LAUNCH_GET_HELP:
                    LoginFragmentKt.launchGetHelp(LoginFragment.this);
                    break;
                case "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED":
                    // Setting the flag makes the next successful onChanged with favorites
                    // repopulate the visible org pages. The orgs are then invalidated in the model
                    // and observation is renewed through updateOrgData.
                    _orgDataNeedsReload = true;
                    _loginModel.invalidateLoginModelOrgs();
                    updateOrgData();
                    break;
                case ACTION_SUPPRESS_AUTO_START_LOGIN:
                    // Only sets a flag on the shared model; this fragment's own fields are not
                    // changed by this action.
                    _loginModel.setSuppressAutoStartLogin(true);
                    break;
            }
        }
    };
    /**
     * Receives the preference actions from getPreferenceChangeBroadcastFilter. It is registered
     * and unregistered together with loginBroadcastReceiver.
     */
    private final BroadcastReceiver preferenceChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED": {
                    handleCustomServerStatusChanged(context, intent);
                    break;
                }
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED":
                    IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                    // The add-org card is shown unless the hosting application asks to hide org
                    // selection. With no hosting application it is shown.
                    boolean showSelectOrgCard = hostingApplication != null ? !hostingApplication.shouldHideOrgSelection(getContext()) : true;
                    // A new adapter replaces the old one so the add-org setting is read again. The
                    // reload flag then makes the next successful onChanged repopulate the visible
                    // pages once the model has processed the phonebook change.
                    _orgAdapter = new OrgViewPagerAdapter(LoginFragment.this, showSelectOrgCard);
                    _orgPager.setAdapter(_orgAdapter);
                    _orgDataNeedsReload = true;
                    _loginModel.onPhonebookChanged(getContext());
                    updateOrgData();
                    break;
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_APP_REVIEW_MODE_CHANGED":
                    // A change of review mode can change which login methods apply, so each
                    // visible org page refreshes its login controls.
                    onLoginMethodsChanged();
                    break;
            }
        }
    };
    //endregion
    //region Member Fields
    private final Handler _loginListenerHandler = new Handler(Looper.getMainLooper());
    private OrgViewPagerAdapter _orgAdapter;
    /**
     * Org id the pager should land on. Deep links, auto-start and last-login choices set it, so
     * every later onChanged scrolls back to the same page instead of choosing again.
     */
    private String _preselectedOrgId;
    /**
     * Set when the user opens preferences from the failed-phonebook alert. onResume then reloads
     * the orgs once and clears it. A successful custom-server add also clears it.
     */
    private boolean _tryToReloadOrgsOnResume = false;
    /**
     * _dotsSetUpForNumber and _dotsSetUpForOrg record what the dots were last built for.
     * setUpIndicatorDots skips rebuilding while both match, and onKeyboardVisibilityChanged reads
     * the count to decide whether dots may show at all.
     */
    private int _dotsSetUpForNumber;
    private OrganizationLogin _dotsSetUpForOrg;
    /**
     * First-in, first-out queue of login event intents that came in while the model was loading.
     * The head stays in the queue while it is handled and is removed only afterwards.
     */
    private final Queue<Intent> loginEventQueue = new LinkedList<>();
    //endregion

    private boolean _isEditingOrgs = false;
    /**
     * True while the pager shows the add-org card. toggleEditMode reads it to keep the add button
     * hidden on that card.
     */
    private boolean _currentPageIsAddOrg = false;
    /**
     * True between onPause and onResume. Login broadcasts in that window are kept in
     * _pausedLoginEvent instead of being handled.
     */
    private boolean _isPaused = false;
    private Intent _pausedLoginEvent = null;
    /**
     * Set by app foregrounding and phonebook changes. The next successful onChanged with favorites
     * clears it and repopulates the visible org pages.
     */
    private boolean _orgDataNeedsReload = false;
    /**
     * Set when an org-not-found popup is raised. It stops onChanged from opening org selection on
     * an empty favorites list until the user presses OK on the popup.
     */
    private boolean _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = false;
    /**
     * Set when the not-found popup cannot show yet (isBiometricsEnabled is false), or through its
     * public setter. The next successful onChanged then shows the popup for the model's auto-start
     * id.
     */
    private boolean _shouldShowOrgNotFoundPopupAfterEULAAccepted = false;
    /**
     * Static, so a value stored through setPendingLoginEvent outlives any one instance. It is
     * handled by the next LoginFragment that resumes.
     */
    private static Intent pendingLoginEvent;

    public static final String SELECTED_ORG_ID = "LoginFragment.Extras_Selected_Org_Id";

    /**
     * Keys for Login deep link
     */
    private static final String LOGIN_TOKEN_USERNAME_KEY = "username";
    /**
     * Query parameter names read from the org-to-org jump URI in handleTokenLogin. Names are
     * compared ignoring case, so "OrgId" and "orgid" both match.
     */
    private static final String LOGIN_TOKEN_AUTH_TOKEN_KEY = "authtoken";
    private static final String LOGIN_TOKEN_OAUTH_TOKEN_KEY = "oauthtoken";
    private static final String LOGIN_TOKEN_ORG_ID_KEY = "orgid";
    private static final String LOGIN_TOKEN_FEDERATED_LOGIN_KEY = "federatedlogout";
    private int _debugCurrentImage = 0;
    private String _debugBaseUrl = "";
    private final String[] _debugImageNames = {"Abstract Floral", "Appalachian Exploration", "Arctic Beauty", "Beach Days",
            "Beirut Skyline", "Boston Skyline", "Bubble Up", "Canyon Mood", "Celebration", "Chalk Stars",
            "Chicago Skyline", "Conventional Contours", "Cosmos", "Cozy Neighborhood", "Dallas Skyline",
            "Desert Vista", "Detroit Skyline", "Dimensional Decor", "Enchanted Forest", "Everglades Hang Out",
            "Farmscape", "Flower Field", "Fruit Explosion", "Fun Forest", "Geo Flower Power", "Gradient Black",
            "Gradient White", "Handdrawn Floral", "Happy Hearts", "Helsinki Skyline", "Houston Skyline",
            "Just Dots", "Los Angeles Skyline", "Madison Skyline", "Medical Pattern", "Minneapolis Skyline",
            "Modern Blocks", "My Community", "New Orleans Skyline", "New York City Skyline", "Pediatric Planets",
            "Philadelphia Skyline", "Playful Palms", "Rockies", "Saint Louis Skyline", "San Francisco Skyline",
            "Seattle Skyline", "Serenity Lake", "Staccato Scores", "Starburst", "Sunflowers", "Thick Zig Zag",
            "Triangles", "Under The Sea", "Upward Paths", "Valley Shores", "Washington DC Skyline", "Watercolor Paper"};
    /**
     * Extras key under which a login error intent carries a ReportableIssue parcelable. When it is
     * present, the default error text changes and a Get Help button may be added.
     */
    private static final String LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue";

    /**
     * Returns a new fragment with no arguments. A preselected org can be given afterwards through
     * setPreselectedOrgId.
     */
    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    /**
     * Return a filter to use to listen to and respond to broadcasts related to organization login within MyChart
     *
     * @return The filter to use for a broadcast receiver
     */
    private IntentFilter getLoginBroadcastFilter() {
        // The list must stay in step with the cases in loginBroadcastReceiver: an action left out
        // here never reaches the receiver, and a case with no entry here is never taken.
        List<String> actions = new ArrayList<>();

        actions.add("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        actions.add(ACTION_ORG_SELECT);
        actions.add(ACTION_ORG_REMOVED);
        actions.add(ACTION_LAUNCH_GET_HELP);
        actions.add(ACTION_PHONEBOOK_DATA_LOADED);
        actions.add(ACTION_SUPPRESS_AUTO_START_LOGIN);

        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Return a filter to use to listen to and respond to app wide broadcasts related to preference changed within MyChart
     *
     * @return The filter to use for a broadcast receiver
     */
    private IntentFilter getPreferenceChangeBroadcastFilter() {
        // Must stay in step with the cases in preferenceChangeBroadcastReceiver.
        List<String> actions = new ArrayList<>();

        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_APP_REVIEW_MODE_CHANGED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");

        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Looks up every view field and must run before initViews. findViewById yields null for an id
     * the layout lacks, which is why initViews checks headerView and headerContentView for null
     * before using them.
     */
    private void getViews(View rootView) {
        _orgPager = rootView.findViewById(R.id.wp_org_pager);
        _orgBackground = rootView.findViewById(R.id.wp_org_background);
        _manageOrgButton = rootView.findViewById(R.id.wp_manage_organizations);
        _addOrgButton = rootView.findViewById(R.id.add_org_button);
        _myChartByEpicLogo = rootView.findViewById(R.id.wp_mychart_header_icon);
        _loadingView = rootView.findViewById(R.id.wp_loading_view);
        _loadingPhonebookView = rootView.findViewById(R.id.wp_loading_phonebook_view);
        _loadingTokenView = rootView.findViewById(R.id.wp_token_loading_view);
        _loadingTokenName = rootView.findViewById(R.id.wp_token_loading_name);
        _loadingTokenOrg = rootView.findViewById(R.id.wp_token_loading_org);
        _indicatorDots = rootView.findViewById(R.id.wp_org_indicator_dots);
        _indicatorDotsParent = rootView.findViewById(R.id.wp_org_indicator_dots_parent);
        _moreInfoView = rootView.findViewById(R.id.wp_more_info);
        _indicatorDotsClickControls = rootView.findViewById(R.id.wp_org_indicator_dots_click_controls);
        _indicatorDotsClickControlsIncrement = rootView.findViewById(R.id.wp_org_indicator_dots_click_increment);
        _indicatorDotsClickControlsDecrement = rootView.findViewById(R.id.wp_org_indicator_dots_click_decrement);
        _rightArrow = rootView.findViewById(R.id.wp_right_arrow);
        _leftArrow = rootView.findViewById(R.id.wp_left_arrow);
        headerView = rootView.findViewById(R.id.header_view);
        headerContentView = rootView.findViewById(R.id.header_content_view);
    }

    private void animateLogoAndBackground(View rootView) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new FastOutSlowInInterpolator());
        rotate.setDuration(300);
        _myChartByEpicLogo.startAnimation(rotate);
        DEBUGIncrementTheBackgroundImage();
    }

    /**
     * Paints the tint color on the background view at once and resets the window background to
     * white. Any background image then loads asynchronously. With a null image, the tint stays as
     * the final background.
     */
    private void setUpBackground(int tintColor, final IImageDataSource backgroundImage) {
        _orgBackground.setVisibility(View.VISIBLE);
        _orgBackground.setBackgroundColor(tintColor);
        requireActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (backgroundImage == null) {
            return;
        }
        ImageLoader.loadImage(requireContext(), backgroundImage, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource imageDataSource) {
                // The fragment may have been destroyed or detached while the image loaded.
                // onDestroy nulls _orgAdapter, so a late callback stops here.
                if (_orgAdapter == null || _orgPager == null || _orgBackground == null || getActivity() == null || getActivity().getWindow() == null) {
                    return;
                }
                if (drawable.getBitmap() == null) {
                    return;
                }
                // Drops the image if the user paged to another org in the meantime. The current
                // page's background URL is compared, ignoring case, with the loaded one. Example:
                // the load for org A starts, the user swipes to org B, then A's image arrives; the
                // URLs differ and nothing changes.
                if (imageDataSource != null && imageDataSource.getImageURL() != null) {
                    //Make sure we still want this background (eg. scrolled over after loading)
                    OrganizationLogin curOrg = _orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem());
                    if (curOrg != null && curOrg.getBackgroundImage() != null && curOrg.getBackgroundImage().getImageURL() != null && curOrg.getBackgroundImage().getImageURL().equalsIgnoreCase(imageDataSource.getImageURL())) {

                        // The window drawable combines the bitmap with the tint, and the tinted
                        // view is hidden so it shows through. If UiUtil returns null, the tint
                        // stays.
                        Drawable d = UiUtil.getBackgroundDrawable(getActivity(), drawable.getBitmap(), tintColor);
                        if (d != null) {
                            _orgBackground.setVisibility(View.GONE);
                            getActivity().getWindow().setBackgroundDrawable(d);
                        }
                    }
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                // The tinted background already in place stays.
            }
        });
    }

    /**
     * Wires listeners and sets the first state of the views, so getViews must run first.
     * onOrgSelected(null) runs before the adapter exists: setUpIndicatorDots then counts 0 items
     * and hides the dots and both arrows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View rootView) {
        if (headerView != null) {
            SystemBarsUtils.applySystemBarInsets(headerView, false, true, false, false, false);
        }
        if (headerContentView != null) {
            SystemBarsUtils.applySystemBarInsets(headerContentView, true, false, true, false, false);
        }
        SystemBarsUtils.applySystemBarInsets(rootView.findViewById(R.id.wp_org_content_container_view), true, false, true,
                true, false);
        // _dotListener runs on every layout pass of the dot row and scrolls the selected dot into
        // view after dots are rebuilt.
        _indicatorDots.getViewTreeObserver().addOnGlobalLayoutListener(_dotListener);
        // The keyboard observer is built with this fragment as its listener, and no reference to
        // it is kept here.
        new KeyboardObserver(rootView, this);
        onOrgSelected(null);
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        boolean showAddOrgCard = hostingApplication != null ? !hostingApplication.shouldHideOrgSelection(getContext()) : true;
        _orgAdapter = new OrgViewPagerAdapter(this, showAddOrgCard);
        _orgPager.setAdapter(_orgAdapter);

        // Each page change updates the add-button state, hides the keyboard, sets the pre-login
        // theme, re-themes the screen and may show the paging-away warning.
        _orgPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int numberOfOrganizations = _loginModel.getFavoritedOrgs(getContext()).size();
                // With N favorites, pages 0 to N-1 are orgs and page N is the add-org card.
                // Example: 2 favorites, so position 2 hides the add button. On org pages the
                // button shows only in edit mode.
                if (numberOfOrganizations == position) {
                    //on add org card
                    _addOrgButton.setVisibility(View.GONE);
                    _currentPageIsAddOrg = true;
                } else {
                    _addOrgButton.setVisibility(_isEditingOrgs ? View.VISIBLE : View.GONE);
                    _currentPageIsAddOrg = false;
                }
                // Hides the keyboard using the focused view's window token when there is one,
                // otherwise the pager's token.
                if (getContext() != null) {
                    if (getActivity() != null && getActivity().getWindow().getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(_orgPager.getWindowToken(), 0);
                    }
                }

                // getOrgAtPosition gives null on the add-org card, so the pre-login theme is
                // cleared there.
                OrganizationLogin curOrg = _orgAdapter.getOrgAtPosition(position);
                if (curOrg != null) {
                    AuthenticationComponentAPI.setCurrentPreLoginTheme(curOrg.getLoginTheme(getContext()));
                } else {
                    AuthenticationComponentAPI.setCurrentPreLoginTheme(null);
                }
                onOrgSelected(curOrg);
                // Runs after re-theming. It may show an alert and scroll back to an org the user
                // was asked to stay on.
                showPagingAwayWarning(curOrg);
            }
        });

        if (hostingApplication != null) {
            // Without a hosting application, the button keeps its layout visibility here.
            // onChanged sets it again on every successful load.
            _manageOrgButton.setVisibility(hostingApplication.shouldHideOrgSelection(getContext()) ? View.GONE : View.VISIBLE);
        }
        _manageOrgButton.setOnClickListener(v -> toggleEditMode());
        _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
        // The add button opens org selection through OrganizationLoginHelper, without the gate
        // that launchOrgSelection applies.
        _addOrgButton.setOnClickListener(v -> OrganizationLoginHelper.Companion.launchOrgSelection(getContext()));

        // The manage button's layout direction follows the locale so its icon sits on the correct
        // side.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _manageOrgButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            _manageOrgButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // Opens a popup with the login menu. Only the preferences item is handled; any other item
        // returns false.
        _moreInfoView.setOnClickListener(v -> {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null) {
                return;
            }
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.wp_login_menu_options, popup.getMenu());

            popup.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.wp_login_option_preferences) {
                    launchAppPreferences();
                    return true;
                }
                return false;
            });
            popup.show();
        });

        _moreInfoView.setContentDescription(getResources().getString(R.string.wp_login_accessibility_more_options));
        // The more-options button shows only when the component API exists and reports app
        // preferences enabled; otherwise it stays hidden.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        boolean loginMenuVisible = false;
        if (myChartRefComponentAPI != null) {
            loginMenuVisible = myChartRefComponentAPI.isAppPreferencesEnabled(getContext());
        }
        _moreInfoView.setVisibility(loginMenuVisible ? View.VISIBLE : View.GONE);

        /*
         * Consume every touch on the loading views so the screen behind them can't be used.
         */
        _loadingView.setOnTouchListener((view, motionEvent) -> true);
        _loadingPhonebookView.setOnTouchListener((view, motionEvent) -> true);

        // Both arrows move one page. They get a white icon on a fixed dark gray tone, and
        // accessibility ignores them and their children, because the dot row carries the page
        // descriptions.
        _rightArrow.setOnClickListener(v -> rightArrowPressed());
        _rightArrow.setIconColorOverride(ContextCompat.getColor(getContext(), R.color.wp_White));
        _rightArrow.setToneColorOverride(Color.rgb(71, 71, 71));
        _rightArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        _leftArrow.setOnClickListener(v -> leftArrowPressed());
        _leftArrow.setIconColorOverride(ContextCompat.getColor(getContext(), R.color.wp_White));
        _leftArrow.setToneColorOverride(Color.rgb(71, 71, 71));
        _leftArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // In right-to-left layouts the two rotations are swapped, so each arrow points toward the
        // side it pages to.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _rightArrow.setIcon(UiUtil.getRotatedDrawable(getContext(), R.drawable.chevrondown, 90));
            _leftArrow.setIcon(UiUtil.getRotatedDrawable(getContext(), R.drawable.chevrondown, 270));
        } else {
            _rightArrow.setIcon(UiUtil.getRotatedDrawable(getContext(), R.drawable.chevrondown, 270));
            _leftArrow.setIcon(UiUtil.getRotatedDrawable(getContext(), R.drawable.chevrondown, 90));
        }
    }

    /**
     * Builds one dot per adapter item, the add-org card included. The filled dot is the org's
     * index in the favorites, or the last dot for a null org. Example: 3 favorites plus the add
     * card give 4 dots; a null org fills dot 3. An org not in the favorites gives -1, so no dot is
     * filled.
     */
    private void setUpIndicatorDots(OrganizationLogin org) {
        int numberOfDots = _orgAdapter == null ? 0 : _orgAdapter.getItemCount();
        int selectedDotOffset = org == null ? numberOfDots - 1 : _loginModel.getFavoritedOrgs(getContext()).indexOf(org);
        int dotSize = getResources().getDimensionPixelSize(R.dimen.wp_indictor_dot_size);
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);

        // Nothing is rebuilt while the item count and the org object are unchanged. Org identity
        // is compared by reference, not by id.
        if (_dotsSetUpForNumber == numberOfDots && _dotsSetUpForOrg == org) {
            return;
        }
        _dotsSetUpForNumber = numberOfDots;
        _dotsSetUpForOrg = org;
        _indicatorDots.removeAllViews();
        _indicatorDotsClickControls.setVisibility(View.GONE);

        // With fewer than two pages there is nothing to page between, so the dots, tap controls
        // and arrows are all hidden.
        if (numberOfDots < 2) {
            _indicatorDotsParent.setVisibility(View.GONE);
            _indicatorDotsClickControls.setVisibility(View.GONE);
            _rightArrow.setVisibility(View.GONE);
            _leftArrow.setVisibility(View.GONE);
            return;
        } else {
            _rightArrow.setVisibility(View.VISIBLE);
            _leftArrow.setVisibility(View.VISIBLE);
        }
        _indicatorDotsParent.setVisibility(View.VISIBLE);

        // Describes the whole pager for accessibility with the current org's brand name, or the
        // add-org label, and the page count.
        String orgName = org != null ? org.getPhonebookEntry().getMyChartBrandName() : getResources().getString(R.string.wp_login_accessibility_add_org_card);
        _indicatorDots.setContentDescription(getResources().getString(R.string.wp_login_accessibility_view_pager, orgName, String.valueOf(numberOfDots)));
        _indicatorDots.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        _manageOrgButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Puts the dot row after the manage button in accessibility traversal order.
        _indicatorDots.setAccessibilityTraversalAfter(_manageOrgButton.getId());
        for (int indicatorDot = 0; indicatorDot < numberOfDots; indicatorDot++) {
            ImageView dot = new ImageView(getContext());
            if (indicatorDot == selectedDotOffset) {
                dot.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.wp_indicator_filled, null));
            } else {
                dot.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.wp_indicator_outline, null));
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dot.setElevation(sideMargin);
            // Left, top and bottom margins are the full side margin; the right margin is half,
            // except on the last dot. Example: side margin 16 and 3 dots give right margins 8, 8
            // and 16.
            layoutParams.setMargins(sideMargin, sideMargin, indicatorDot == (numberOfDots - 1) ? sideMargin : sideMargin / 2, sideMargin);
            _indicatorDots.addView(dot, layoutParams);

            // With touch exploration on, every unselected dot becomes a button that jumps to its
            // page, described with that page's org name. The selected dot gets no click action.
            if (AccessibilityUtil.isTouchExplorationEnabled(requireContext()) && indicatorDot != selectedDotOffset) {
                final int buttonOffset = indicatorDot;
                dot.setOnClickListener(v -> _orgPager.setCurrentItem(buttonOffset, true));
                OrganizationLogin dotOrg = _orgAdapter.getOrgAtPosition(indicatorDot);
                orgName = dotOrg != null ? dotOrg.getPhonebookEntry().getMyChartBrandName() : getResources().getString(R.string.wp_login_accessibility_add_org_card);
                dot.setContentDescription(getResources().getString(R.string.wp_login_accessibility_view_pager_dot_selection, orgName));
            }
        }
        // Without touch exploration, the increment and decrement tap areas step one page. Each
        // checks the bounds before moving, so taps at either end do nothing.
        if (!AccessibilityUtil.isTouchExplorationEnabled(getContext())) {
            _indicatorDotsClickControls.setVisibility(View.VISIBLE);
            _indicatorDotsClickControlsIncrement.setOnClickListener(v -> {
                int newItem = _orgPager.getCurrentItem() + 1;
                if (newItem < _orgAdapter.getItemCount()) {
                    _orgPager.setCurrentItem(newItem, true);
                }
            });
            _indicatorDotsClickControlsDecrement.setOnClickListener(v -> {
                int newItem = _orgPager.getCurrentItem() - 1;
                if (newItem >= 0) {
                    _orgPager.setCurrentItem(newItem, true);
                }
            });
        }
    }

    /**
     * There is no bounds check here. ViewPager2 clamps the index to the adapter range, so a press
     * on the first page stays on the first page.
     */
    private void leftArrowPressed() {
        int newItem = _orgPager.getCurrentItem() - 1;
        _orgPager.setCurrentItem(newItem);
    }

    /**
     * As with the left arrow, a press on the last page is clamped by ViewPager2 and the page stays
     * put.
     */
    private void rightArrowPressed() {
        int newItem = _orgPager.getCurrentItem() + 1;
        _orgPager.setCurrentItem(newItem);
    }

    /**
     * The ViewModel is scoped to the activity, so it is shared with other fragments of that
     * activity and survives the fragment being recreated. With no activity, nothing is registered
     * and _loginModel stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Optional.ofNullable(getActivity()).ifPresent(activity -> {
            _loginModel = new ViewModelProvider(activity).get(LoginLiveModel.class);
            // The fragment is the lifecycle owner, so onChanged first runs once the fragment is
            // started, which is after onCreateView has built the views.
            _loginModel.getOrganizations(activity).observe(this, this);
            _loginModel.listenForOrgUpdates(this);

            // Both receivers are registered against the activity for the whole fragment life and
            // are unregistered in onDestroy.
            BroadcastManager.register(activity, loginBroadcastReceiver, getLoginBroadcastFilter());
            BroadcastManager.register(activity, preferenceChangeBroadcastReceiver, getPreferenceChangeBroadcastFilter());
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.wp_login_fragment, container, false);
        getViews(rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers, clears any pending deep links, and detaches the adapter.
        // With _orgAdapter null, late image callbacks and onOrgUpdated return early.
        super.onDestroy();

        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.unregister(context, loginBroadcastReceiver);
            BroadcastManager.unregister(context, preferenceChangeBroadcastReceiver);

            Optional.ofNullable(ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class))
                    .ifPresent(IDeepLinkComponentAPI::clearDeepLinks);
        });
        _orgPager.setAdapter(null);
        _orgAdapter = null;
    }

    @Override
    public void onPause() {
        // Leaves edit mode on pause, so the screen never comes back still editing.
        super.onPause();
        _isPaused = true;
        if (_isEditingOrgs) {
            toggleEditMode();
        }
    }

    @Override
    public void onResume() {
        // Order matters: the jump-link token login runs first, then the event parked while paused,
        // then the static pending event. Only after that come the requested reload, the deep-link
        // scroll, tooltips and the status bar color for the current page.
        super.onResume();
        _isPaused = false;
        handleTokenLogin();
        if (_pausedLoginEvent != null) {
            handleLoginEvent(_pausedLoginEvent);
            _pausedLoginEvent = null;
        }
        if (pendingLoginEvent != null) {
            handleLoginEvent(pendingLoginEvent);
            pendingLoginEvent = null;
        }
        if (_tryToReloadOrgsOnResume) {
            _tryToReloadOrgsOnResume = false;
            _loginModel.tryToReloadOrganizations(getContext());
        }

        scrollToOrgFromDeepLink();
        ToolTipManager.refreshToolTips(this.getActivity());
        LoginFragmentKt.setStatusBarColor(this, _orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem()));
    }

    private void selectFirstOrgToShow() {
        // Picks the first page in priority order: the preselected id, then a deep link, then the
        // model's auto-start org, then the last org the user logged in to. The auto-start and
        // last-login choices are stored in _preselectedOrgId, so later onChanged calls land on the
        // same page.
        if (_preselectedOrgId != null) {
            scrollToOrgPage(_preselectedOrgId);
            return;
        } else if (scrollToOrgFromDeepLink()) {
            return;
        }
        String autoStartOrg = _loginModel.getAutoStartLoginOrgId();
        if (!StringUtils.isBlank(autoStartOrg)) {
            // Adds the auto-start org to the pager without marking auto-start again, then scrolls
            // to it. It is remembered only if the scroll found the page.
            addOrgToPager(autoStartOrg, false);
            if (scrollToOrgPage(autoStartOrg)) {
                _preselectedOrgId = autoStartOrg;
                return;
            }
        }
        String lastLoginOrg = LoginHelper.getLastLoginOrg(getContext());
        if (lastLoginOrg != null && scrollToOrgPage(lastLoginOrg)) {
            _preselectedOrgId = lastLoginOrg;
        }
    }

    private boolean scrollToOrgFromDeepLink() {
        // Uses the model's auto-start id with the model's warn flag, or else the deep link scheme,
        // which always warns. It returns false when there is no deep-link API, no id, no matching
        // org, or no page for it.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI == null) {
            return false;
        }

        boolean warnUponSwitching = _loginModel.getWarnUponSwitching();
        String deepLinkOrg = _loginModel.getAutoStartLoginOrgId();
        if (StringUtils.isBlank(deepLinkOrg)) {
            deepLinkOrg = deepLinkAPI.getDeepLinkScheme();
            if (StringUtils.isBlank(deepLinkOrg)) {
                return false;
            }
            warnUponSwitching = true;
        }

        // The id is matched against all orgs, not only favorites, using the first exact id or else
        // the first suffix match from getOrgForOrgId.
        OrganizationLogin organizationToAutoStart = getOrgForOrgId(_loginModel.getOrganizations(requireContext()).getValue(), deepLinkOrg);
        if (organizationToAutoStart == null) {
            return false;
        }

        String organizationId = organizationToAutoStart.getOrgId();
        // Passing true marks the org for auto-start login once it is in the pager.
        addOrgToPager(organizationId, true);
        if (!scrollToOrgPage(organizationId)) {
            return false;
        }
        if (warnUponSwitching) {
            _loginModel.setOrgIdToWarnUponSwitching(organizationId);
        }
        _preselectedOrgId = organizationId;
        // Deep links are cleared only after a successful scroll, so the same link cannot move the
        // pager again on the next onResume.
        deepLinkAPI.clearDeepLinks();
        return true;
    }

    /**
     * scrolls to the pager position for the given organization (if it exists in the pager)
     */
    private boolean scrollToOrgPage(@Nullable final String organizationId) {
        // Searches the pages: the first exact id match wins; otherwise the first page that
        // StringUtils.equalsIgnoreSuffix accepts is used. Pages with no org, such as the add card,
        // are skipped. Example: if page 0 matches only by suffix and page 1 matches exactly,
        // offset is 0 after the first pass and becomes 1 on the exact match.
        int offset = -1;
        for (int i = 0, partialOffset = -1; i < _orgAdapter.getItemCount(); i++) {
            OrganizationLogin login = _orgAdapter.getOrgAtPosition(i);
            if (login != null && login.getOrgId() != null) {
                if (login.getOrgId().equals(organizationId)) {
                    offset = i;
                    break;
                } else if (StringUtils.equalsIgnoreSuffix(login.getOrgId(), organizationId) && partialOffset == -1) {
                    partialOffset = i;
                }
            }
            // A partial match fills offset only while nothing better has been found. A later exact
            // match still replaces it through the equals branch and stops the loop.
            if (offset == -1 && partialOffset != -1) {
                offset = partialOffset;
            }
        }
        if (offset == -1) {
            return false;
        }
        _orgPager.setCurrentItem(offset);
        // Depends on ViewPager2's FragmentStateAdapter tagging pages as "f" plus the item id.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + _orgAdapter.getItemId(offset));
        if (fragment instanceof OrgFragment) {
            ((OrgFragment) fragment).scrollToTop();
        }
        return true;
    }

    private void launchAppPreferences() {
        // Settings open only when the component API and the hosting application both exist and
        // isBiometricsEnabled is true. Otherwise the menu item does nothing.
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication authenticationHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (myChartRefApi != null && authenticationHostingApplication != null && myChartRefApi.isBiometricsEnabled(requireContext())) {
            startActivity(myChartRefApi.createSettingsIntent(getContext()));
        }
    }

    private void launchMainActivity(IDeepLink deepLink) {
        // The new-task and clear-task flags drop the existing activity stack, and this activity
        // finishes. Without the component API, nothing happens and the screen stays as it is.
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefApi != null) {
            Intent intent = myChartRefApi.getMainActivityIntent(getContext(), deepLink);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    private void launchOrgSelection() {
        // Org selection opens under the same gate as preferences: both components present and
        // isBiometricsEnabled true. Otherwise the call does nothing.
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApplication != null && myChartRefApi != null && myChartRefApi.isBiometricsEnabled(requireContext())) {
            startActivity(hostingApplication.getOrgSelectionIntent(getContext()));
        }
    }

    //region LiveQuery Delegate Methods
    @Override
    public void onChanged(final List<OrganizationLogin> organizations) {
        // The authentication API's favorites list is refreshed before any early return, so it
        // follows every model change, loaded or not.
        updateAuthenticationComponentAPIFavoriteOrgList();

        IAuthenticationComponentHostingApplication authenticationHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        Context context = getContext();
        try {
            // Until the model reports SUCCESS, only the failure alert may be raised. The method
            // then returns, and the finally block sets the spinner.
            if (organizations == null || _loginModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS) {
                if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
                    // The alert is raised only after the EULA has been accepted and while a
                    // context exists, and never twice at once.
                    if (authenticationHostingApplication != null && context != null && authenticationHostingApplication.isEULAAccepted(context) && _pbFailedToLoad == null) {
                        _pbFailedToLoad = AlertUtil.createAlert(context, null, getResources().getString(R.string.wp_login_server_error_title),
                                getResources().getString(R.string.wp_login_failed_to_load_phonebook), false);
                        // Try again clears the alert reference so a later failure alerts again,
                        // hides the spinner and asks the model to reload.
                        _pbFailedToLoad.setNeutralButton(getResources().getString(R.string.wp_login_failed_to_load_phonebook_try_again), (dialog, which) -> {
                            _pbFailedToLoad = null;
                            dialog.dismiss();

                            hideLoadingPhonebookIndicator();
                            _loginModel.tryToReloadOrganizations(context);
                        });
                        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                        // The preferences button is added only when both APIs exist, the app is in
                        // a test environment or logged in, and preferences are enabled. It sets
                        // _tryToReloadOrgsOnResume, so coming back from settings reloads the orgs.
                        if (applicationComponentAPI != null && myChartRefComponentAPI != null && (applicationComponentAPI.isTestEnvironment() || applicationComponentAPI.isLoggedIn()) && myChartRefComponentAPI.isAppPreferencesEnabled(context)) {
                            _pbFailedToLoad.setButton(getResources().getString(R.string.wp_login_menu_preferences), (dialog, which) -> {
                                _tryToReloadOrgsOnResume = true;
                                _pbFailedToLoad = null;
                                dialog.dismiss();

                                context.startActivity(myChartRefComponentAPI.createSettingsIntent(context));
                                hideLoadingPhonebookIndicator();
                            });
                        }
                        _pbFailedToLoad.show(getChildFragmentManager(), "");
                    }
                }
                return;
            }
            // The hide-org-selection setting is read again on every successful load, updating the
            // manage button and the add-org card.
            if (authenticationHostingApplication != null && context != null) {
                boolean shouldHideOrgSelection = authenticationHostingApplication.shouldHideOrgSelection(context);
                _manageOrgButton.setVisibility(shouldHideOrgSelection ? View.GONE : View.VISIBLE);
                _orgAdapter.setShowAddOrg(!shouldHideOrgSelection);
            }
            String orgIdToAutoStartLogin = _loginModel.getAutoStartLoginOrgId();
            // Shows the not-found popup that was put off until the EULA was accepted, using the
            // stored auto-start id.
            if (_shouldShowOrgNotFoundPopupAfterEULAAccepted) {
                showOrgNotFoundPopup(orgIdToAutoStartLogin);
            }

            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            List<OrganizationLogin> favoritedOrgs = _loginModel.getFavoritedOrgs(getContext());
            if (deepLinkComponentAPI != null) {
                // A pending deep link host takes over. The return skips filling the pager here,
                // and handleOrgSelectDeepLink may call onChanged again through addOrgToPager.
                String deepLinkOrgId = deepLinkComponentAPI.getDeepLinkHost();
                if (!StringUtils.isBlank(deepLinkOrgId)) {
                    handleOrgSelectDeepLink(deepLinkOrgId, true);
                    return;
                }
            }
            // With no favorites, the adapter gets an empty list and org selection opens. This is
            // skipped while an auto-start id is pending or a not-found popup is waiting.
            if (favoritedOrgs.size() == 0) {
                if (StringUtils.isBlank(orgIdToAutoStartLogin) && !_suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup) {
                    _orgPager.setOffscreenPageLimit(favoritedOrgs.size() + 1);
                    _orgAdapter.setOrgs(favoritedOrgs);
                    launchOrgSelection();
                }
            } else {
                // The reload flag is used once: the visible org pages repopulate, then the flag is
                // cleared.
                if (_orgDataNeedsReload) {
                    _orgDataNeedsReload = false;
                    updateOrgFragments();
                }
                _loginModel.ensureOrganizationsAreLoaded(getContext());
                // Keeps every org page plus the add card alive off screen. Example: 3 favorites
                // give a limit of 4.
                _orgPager.setOffscreenPageLimit(favoritedOrgs.size() + 1);
                _orgAdapter.setOrgs(favoritedOrgs);

                // The first page is chosen after the adapter has the new list. Theming then
                // follows whichever page ended up current.
                selectFirstOrgToShow();
                onOrgSelected(_orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem()));
                // Auto-opening org selection is one-shot: the model flag is cleared before
                // launching.
                if (_loginModel.shouldAutoStartOrgSelection()) {
                    _loginModel.setAutoStartOrgSelection(false);
                    launchOrgSelection();
                }
                // A pending org-to-org jump or a pending deep link gets a token login attempt now
                // that the data is loaded.
                boolean hasPendingDeepLink = deepLinkComponentAPI != null && deepLinkComponentAPI.getPendingDeepLink() != null;
                if (MyChartOrgToOrgJumpManager.hasPendingJump() || hasPendingDeepLink) {
                    handleTokenLogin();
                }
            }
        } finally {
            // The spinner follows the status: LOADING shows it, SUCCESS hides it, and FAILURE
            // leaves it as it is; the failure alert's buttons hide it.
            if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
                showLoadingPhonebookIndicator();
            } else if (_loginModel.getLoadingStatus() != LiveModel.LoadingStatus.FAILURE) {
                hideLoadingPhonebookIndicator();
            }
        }
    }
    //endregion

    //region Deep Link and other MyChartOpenURL related methods
    /**
     * Sets the org id to scroll to when the orgs are shown.
     */
    public void setPreselectedOrgId(String orgId) {
        // Takes effect in selectFirstOrgToShow on the next successful onChanged with favorites.
        // handleOrgSelectDeepLink clears it so the deep-linked page wins.
        _preselectedOrgId = orgId;
    }

    /**
     * Attempts to log the user in with the token in the pending org-to-org jump link
     */
    private void handleTokenLogin() {
        // Returns before reading the jump URI unless the model is loaded, so the link waits for a
        // later call from onResume or onChanged.
        if (_loginModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS) {
            return;
        }
        // A null result means no jump link is pending, and nothing else runs.
        Uri deepLink = MyChartOrgToOrgJumpManager.consumeJumpUri();
        if (deepLink == null) {
            return;
        }
        String username = null;
        String authToken = null;
        String oauthToken = null;
        String org = null;
        boolean isInternalLogin = true;
        // Parameter names are compared ignoring case, and each value passes through Uri.decode
        // before use.
        for (String parameter : deepLink.getQueryParameterNames()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(parameter, LOGIN_TOKEN_USERNAME_KEY)) {
                username = Uri.decode(deepLink.getQueryParameter(parameter));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(parameter, LOGIN_TOKEN_AUTH_TOKEN_KEY)) {
                authToken = Uri.decode(deepLink.getQueryParameter(parameter));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(parameter, LOGIN_TOKEN_OAUTH_TOKEN_KEY)) {
                oauthToken = Uri.decode(deepLink.getQueryParameter(parameter));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(parameter, LOGIN_TOKEN_ORG_ID_KEY)) {
                org = Uri.decode(deepLink.getQueryParameter(parameter));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(parameter, LOGIN_TOKEN_FEDERATED_LOGIN_KEY)) {
                // isInternalLogin stays true when the parameter is absent. When present,
                // Boolean.parseBoolean gives true only for "true" in any case; any other value
                // gives false.
                isInternalLogin = Boolean.parseBoolean(deepLink.getQueryParameter(parameter));
            }
        }
        // A false value clears the stored external logout URL before any of the checks below.
        if (!isInternalLogin) {
            SamlSessionManager.clearExternalLogoutUrl();
        }
        if ((_loginModel == null) || (StringUtils.isBlank(org))) {
            return;
        }

        // An OAuth token is preferred over an auth token; the username is used only with the auth
        // token. The org must be known to the model. After the login starts, the org is made a
        // favorite. Without either token, nothing more happens.
        if (!StringUtils.isBlank(authToken) || !StringUtils.isBlank(oauthToken)) {
            OrganizationLogin orgLogin = _loginModel.getOrganization(org);
            if (orgLogin == null) {
                return;
            }
            if (!StringUtils.isBlank(oauthToken)) {
                LoginHelper.performOAuthTokenLogin(orgLogin, oauthToken);
            } else {
                LoginHelper.performTokenLogin(orgLogin, username, authToken, true);
            }
            _loginModel.ensureOrgIsFavorited(getContext(), orgLogin);
        }
    }

    /**
     * Handles an org selection deep link
     *
     * @param organizationId    The org id from the deep link
     * @param warnUponSwitching Whether a warning pop-up should be shown when the user pages away from the org
     */
    private void handleOrgSelectDeepLink(String organizationId, boolean warnUponSwitching) {
        // Continues only when checkOnboardingAndLaunchIfRequired returns true. A false result
        // means the pre-login flow was started carrying this org id, or a component API is absent.
        boolean isNavigating = checkOnboardingAndLaunchIfRequired(organizationId);
        if (!isNavigating) {
            return;
        }
        // Closes any open support options dialogs in the parent fragment manager, so they do not
        // cover the deep-linked org.
        List<Fragment> fragments = getParentFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof SupportOptionsFragment) {
                ((SupportOptionsFragment) fragment).dismissAllowingStateLoss();
            }
        }

        // A blank id gives the generic not-found popup, with no org id in its message.
        if (StringUtils.isBlank(organizationId)) {
            hideLoadingPhonebookIndicator();
            showOrgNotFoundPopup(null);
            return;
        }

        // Attempt to find base org id to use in case it has suffix that is not recognized
        String orgId = Optional.ofNullable(_loginModel.getOrganizations(requireContext()).getValue())
                .map((organizations) -> getOrgForOrgId(organizations, organizationId))
                .map(OrganizationLogin::getOrgId)
                .orElse("");

        if (StringUtils.isBlank(orgId)) {
            hideLoadingPhonebookIndicator();
            showOrgNotFoundPopup(organizationId);
            return;
        }

        // If the given id differs from the match, prefer a favorited org that matches the given id
        if (!organizationId.equalsIgnoreCase(orgId)) {
            // Case: the given id G resolves in the full list to org P, whose id differs from G
            // ignoring case. The favorites are then searched for G, and a favorite's id wins;
            // otherwise P's id is kept.
            orgId = Optional.ofNullable(getOrgForOrgId(organizationId))
                    .map(OrganizationLogin::getOrgId)
                    .orElse(orgId);
        }

        // Hides the login overlay and drops the preselection, so this deep link decides the page.
        // The warn flag is stored, and addOrgToPager with true marks the org for auto-start login.
        hideLoadingIndicator();
        _preselectedOrgId = null;
        _loginModel.setWarnUponSwitching(warnUponSwitching);
        if (warnUponSwitching) {
            _loginModel.setOrgIdToWarnUponSwitching(orgId);
        }
        addOrgToPager(orgId, true);
        scrollToOrgPage(orgId);
    }

    /**
     * Adds the Org Login that matches the orgId, if it has been previously
     * cached in the model, is not already added to the view pager.
     *
     * @param orgId             the orgId
     * @param customServerStart If true, marks the org to start login automatically
     */
    private void addOrgToPager(String orgId, boolean customServerStart) {
        // Three cases: an org already in the pager is only marked for auto-start. A cached org not
        // yet in the pager is added to the preferred servers, marked, and the pager is rebuilt. An
        // unknown org raises the not-found popup once loading has succeeded.
        Context context = requireContext();
        if (_orgAdapter.containsOrg(orgId)) {
            if (customServerStart) {
                _loginModel.setAutoStartLoginOrgId(orgId);
            }
            hideLoadingPhonebookIndicator();
        } else {
            OrganizationLogin login = _loginModel.getOrganization(orgId);
            if (login != null) {
                OrganizationLoginHelper.Companion.addWebServerToPreferred(context, orgId);
                if (customServerStart) {
                    _loginModel.setAutoStartLoginOrgId(orgId);
                }
                // onChanged rebuilds the pager from the model's current favorites with the full
                // org list as input.
                onChanged(_loginModel.getOrganizations(context).getValue());
            } else if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.SUCCESS) {
                hideLoadingPhonebookIndicator();
                showOrgNotFoundPopup(orgId);
            }
        }
    }

    private void showOrgNotFoundPopup(String orgId) {
        // Both component APIs are needed; without either, the popup is neither shown nor deferred.
        IAuthenticationComponentHostingApplication authenticationHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (authenticationHostingApplication == null || myChartRefAPI == null) {
            return;
        }
        Context context = requireContext();
        // Blocks the automatic opening of org selection until the user presses OK.
        _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = true;
        // While isBiometricsEnabled is false, the popup is deferred. The org id becomes the
        // auto-start id, and onChanged shows the popup later.
        if (!myChartRefAPI.isBiometricsEnabled(requireContext())) {
            _shouldShowOrgNotFoundPopupAfterEULAAccepted = true;
            _loginModel.setAutoStartLoginOrgId(orgId);
        } else {
            String message = StringUtils.isBlank(orgId)
                    ? context.getString(R.string.wp_login_organization_not_found_null_message)
                    : context.getString(R.string.wp_login_organization_not_found_message, orgId);
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createAlert(
                    context, null, context.getString(R.string.wp_login_organization_not_found_title), message, true);
            // OK resets the auto-start id and both popup flags. If the orgs are loaded and there
            // are no favorites, org selection opens, then the login overlay is hidden.
            alertDialogFragment.setOkButton(context, (dialog, which) -> {
                _loginModel.setAutoStartLoginOrgId(null);
                _shouldShowOrgNotFoundPopupAfterEULAAccepted = false;
                _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = false;
                if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.SUCCESS && _loginModel.getFavoritedOrgs(requireContext()).isEmpty()) {
                    launchOrgSelection();
                }
                hideLoadingIndicator();
            });
            FragmentManager fragmentManager = getChildFragmentManager();
            // The dialog is added through a transaction on the child fragment manager with a null
            // tag.
            fragmentManager.beginTransaction().add(alertDialogFragment, null).commit();
        }
    }

    private boolean checkOnboardingAndLaunchIfRequired(String organizationId) {
        // Returns true when this screen may handle the org itself. It returns false with nothing
        // launched when an API is absent. It also returns false after starting the pre-login
        // activity with PendingOrgSelectDeeplink set to true and the org id extra.
        Context context = getContext();
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (myChartRefApi == null || onboardingComponentAPI == null) {
            return false;
        }

        boolean isNavigating = myChartRefApi.isBiometricsEnabled(context);
        if (!isNavigating) {
            Intent preLoginIntent = onboardingComponentAPI.getPreLoginActivityIntent(context);
            preLoginIntent.putExtra("PendingOrgSelectDeeplink", true);
            preLoginIntent.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", organizationId);
            context.startActivity(preLoginIntent);
        }
        return isNavigating;
    }

    /**
     * Get a given Org login from a list of org logins based on the orgId or it's suffix
     *
     * @param organizations the orgs to search
     * @param orgId         the org id to look for
     * @return First exact match, else first org id/suffix, else null if match not found
     */
    private OrganizationLogin getOrgForOrgId(@Nullable final List<OrganizationLogin> organizations, @Nullable final String orgId) {
        // A null list gives null, like a list with no matching org.
        if (organizations == null) {
            return null;
        }
        int orgIndex = getOrgIndex(organizations, orgId);
        if (orgIndex == -1) {
            return null;
        }
        return organizations.get(orgIndex);
    }

    private int getOrgIndex(List<OrganizationLogin> organizations, @Nullable final String orgId) {
        // Uses the same search as scrollToOrgPage, but over a list: the first exact id, else the
        // first id that equalsIgnoreSuffix accepts, else -1. Null entries and null ids are
        // skipped.
        int offset = -1;
        for (int i = 0, partialOffset = -1; i < organizations.size(); i++) {
            OrganizationLogin login = organizations.get(i);
            if (login != null && login.getOrgId() != null) {
                if (login.getOrgId().equals(orgId)) {
                    offset = i;
                    break;
                } else if (StringUtils.equalsIgnoreSuffix(login.getOrgId(), orgId) && partialOffset == -1) {
                    partialOffset = i;
                }
            }
            if (offset == -1 && partialOffset != -1) {
                offset = partialOffset;
            }
        }
        return offset;
    }

    private OrganizationLogin getOrgForOrgId(@Nullable final String orgId) {
        // Searches only the favorites, unlike the full-list lookup used elsewhere.
        return getOrgForOrgId(_loginModel.getFavoritedOrgs(getContext()), orgId);
    }

    private void showPagingAwayWarning(OrganizationLogin curOrg) {
        // Warns once when the user pages away from an org marked by a deep link. It then scrolls
        // back to that org and clears the mark.
        String orgIdToReset = _loginModel.getOrgIdToWarnUponSwitching();
        if (StringUtils.isBlank(orgIdToReset)) {
            return;
        }
        OrganizationLogin orgToReset = getOrgForOrgId(orgIdToReset);
        Context context = getContext();
        if (orgToReset == null || context == null) {
            return;
        }
            // Compared with equalsIgnoreSuffix, so a page whose id matches the marked id that way
            // counts as the same org. A null page such as the add card counts as different.
            boolean currentOrgIsOrgToReset = Optional.ofNullable(curOrg)
                    .map(OrganizationLogin::getOrgId)
                    .map(curOrgId -> StringUtils.equalsIgnoreSuffix(curOrgId, orgIdToReset))
                    .orElse(false);
        if (currentOrgIsOrgToReset) {
            return;
        }
        final String orgName = orgToReset.getPhonebookEntry().getMyChartBrandName();
        String message = null;
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // The message depends on whether a push-notification deep link is pending.
        if (myChartRefApi != null && myChartRefApi.hasPendingPushNotificationDeepLink()) {
            message = getResources().getString(R.string.wp_login_organization_change_message, orgName);
        } else {
            message = getResources().getString(R.string.wp_deep_link_wrong_org_selection_message, orgName);
        }
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createAlert(context, null,
                getResources().getString(R.string.wp_login_organization_change_title), message, true);
        alertDialogFragment.setOkButton(context, null);
        alertDialogFragment.show(getParentFragmentManager(), null);
        // The page is pulled back to the marked org, and the mark is cleared so the warning shows
        // only once.
        scrollToOrgPage(orgIdToReset);
        _loginModel.setOrgIdToWarnUponSwitching(null);
    }
    //endregion
    //region Handle Login Events
    private void handleLoginEvent(Intent intent) {
        /*
         * A null intent means the event at the head of the queue is handled.
         * A new intent that arrives while events are queued is added to the
         * queue so the events are handled in order.
         */
        boolean fromQueue = false;
        // A null intent means the head of the queue should be handled. With an empty queue there
        // is nothing to do. peek leaves the head in place until it is done.
        if (intent == null) {
            if (loginEventQueue.size() == 0) {
                return;
            } else {
                intent = loginEventQueue.peek();
                fromQueue = true;
            }
        } else if (loginEventQueue.size() > 0) {
            // A new event behind queued ones is appended, any pending retry is cancelled, and the
            // head is handled at once, so events keep their arrival order.
            loginEventQueue.add(intent);
            _loginListenerHandler.removeCallbacksAndMessages(null);
            handleLoginEvent(null);
            return;
        }
        LoginHelper.LoginEventCode eventCode = LoginHelper.getEventCode(intent);
        // Unknown event codes are dropped; a queued one is removed so it does not block the queue.
        if (eventCode == LoginHelper.LoginEventCode.UNKNOWN) {
            if (fromQueue) {
                loginEventQueue.remove();
            }
            return;
        }
        // While the model loads, a new event is queued and the head is retried every 100 ms.
        // Example: START_LOGIN arrives during loading, is checked again at 100 ms, 200 ms and so
        // on, and is handled on the first check after loading ends.
        if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            if (!fromQueue) {
                loginEventQueue.add(intent);
            }
            _loginListenerHandler.postDelayed(() -> handleLoginEvent(null), 100);
            return;
        }
        // This pass handles the event itself, so retries still scheduled are cancelled.
        _loginListenerHandler.removeCallbacksAndMessages(null);
        switch (eventCode) {
            case START_LOGIN:
                // START_LOGIN shows the matching overlay and hides the keyboard, using the focused
                // view's token or else the pager's.
                showLoadingIndicator(intent);

                if (getActivity() != null && getActivity().getWindow().getCurrentFocus() != null) {
                    InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                } else {
                    InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(_orgPager.getWindowToken(), 0);
                }
                break;
            case LOGIN_SUCCESS:
                hideLoadingIndicator();
                // Favorites are pushed to the authentication API before the main activity replaces
                // this task.
                updateAuthenticationComponentAPIFavoriteOrgList();
                launchMainActivity(LoginHelper.getDeepLink(intent));
                break;
            case LOGIN_ERROR: {
                    hideLoadingIndicator();
                // LOGIN_ERROR reads the result code, the org id and any ReportableIssue from the
                // intent to build the alert.
                LoginResultCode code = LoginHelper.getResultCode(intent);
                String orgId = LoginHelper.getOrgId(intent);
                if (intent.getExtras() != null) {
                    showLoginErrorAlert(code, orgId, intent.getExtras().getParcelable(LOGIN_REPORTABLE_ISSUE_KEY));
                } else {
                    showLoginErrorAlert(code, orgId, null);
                }
                // After an error, the visible org pages refresh their login methods.
                onLoginMethodsChanged();
                break;
            }
        }
        // The head is removed only after it was handled. Any next queued event is handled by
        // recursion, so the queue drains in one pass.
        if (fromQueue) {
            loginEventQueue.remove();
        }
        if (loginEventQueue.peek() != null) {
            handleLoginEvent(null);
        }
    }

    private void clearLoginSession() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.clearPreferences(getContext());
        }
    }

    /*
        region show or hide loading indicator
     */
    private void showLoadingIndicator(Intent intent) {
        // Enables the back callback for as long as the overlay shows. Token auth events for a
        // known org get the org logo view; all other events get the generic overlay.
        _backPressedCallback.setEnabled(true);
        //Check if we should display the Org loading view or the org token view
        boolean isTokenEvent = LoginHelper.isTokenAuthEvent(intent);
        String orgId = LoginHelper.getOrgId(intent);
        OrganizationLogin org = _loginModel.getOrganization(orgId);

        if (isTokenEvent && org != null) {
            _loadingTokenView.setVisibility(View.VISIBLE);
            // When the logo view reports through its loading listener, it hides itself and the
            // brand name text shows instead.
            _loadingTokenOrg.setLoadingListener(() -> {
                _loadingTokenName.setVisibility(View.VISIBLE);
                _loadingTokenOrg.setVisibility(View.GONE);
            });

            _loadingTokenName.setText(org.getPhonebookEntry().getMyChartBrandName());
            _loadingTokenName.setVisibility(View.GONE);
            _loadingTokenOrg.setVisibility(View.VISIBLE);
            _loadingTokenOrg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _loadingTokenOrg.setContentDescription(org.getPhonebookEntry().getMyChartBrandName());
            _loadingTokenOrg.setVisibility(View.VISIBLE);
            _loadingTokenOrg.loadImage(org.getOrgLogo(getContext()), null, null, null, null, false);

            // Announces the org being logged in to for accessibility users.
            AccessibilityUtil.announce(requireContext(), requireContext().getResources().getString(R.string.wp_login_logging_in_user_ax, org.getPhonebookEntry().getMyChartBrandName()));
        } else {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingIndicator() {
        // Hides both login overlays and disables the back callback again.
        _backPressedCallback.setEnabled(false);
        _loadingView.setVisibility(View.GONE);
        _loadingTokenView.setVisibility(View.GONE);
    }

    private void showLoadingPhonebookIndicator() {
        _loadingPhonebookView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingPhonebookIndicator() {
        _loadingPhonebookView.setVisibility(View.GONE);
    }
    //endregion

    private void onPhonebookDataLoaded() {
        // Ignored while loading. Once loaded, a pending auto-start id is handled as an org-select
        // deep link that warns when the user pages away.
        if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            return;
        }
        String autoStartOrgId = _loginModel.getAutoStartLoginOrgId();
        if (StringUtils.isBlank(autoStartOrgId)) {
            return;
        }
        handleOrgSelectDeepLink(autoStartOrgId, true);
    }

    private void showLoginErrorAlert(LoginResultCode code, String orgId, ReportableIssue reportableIssue) {
        // Canceled logins and failed two-factor checks show no alert.
        if (code == LoginResultCode.USER_CANCELED) {
            return;
        }

        if (code == LoginResultCode.TWO_FACTOR_FAILED) {
            return;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // An invalid secondary-login token disables that login method on the org's page, except in
        // debug builds. A missing application API counts as not debug.
        if (code == LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN) {
            if (applicationComponentAPI == null || !applicationComponentAPI.isDebugBuild()) {
                disableSecondaryLoginMethodForFailedAttempt(orgId);
            }
        }

        Context context = requireContext();
        // The default message depends on whether a ReportableIssue came with the error. For a
        // known org, the result code supplies the title and the message; a null message from the
        // code means no alert.
        String message = reportableIssue == null
                ? context.getResources().getString(R.string.wp_login_failed_general)
                : context.getResources().getString(R.string.wp_generic_failed_servererror);
        String title = null;
        OrganizationLogin org = null;
        if (!StringUtils.isBlank(orgId)) {
            org = _loginModel.getOrganization(orgId);
            if (org != null) {
                title = code.getErrorTitle(context, org, null);
                message = code.getErrorMessage(context, org, null);
            }
        }
        if (message == null) {
            return;
        }
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createAlert(context, null, title, message, true);
        // With no known org, the alert has only OK, which returns focus to that org's page if it
        // is visible.
        if (org == null) {
            final String orgIdCopy = orgId;
            alertDialogFragment.setOkButton(context, (dialog, which) -> putFocusBackBeforeLoginAttempt(orgIdCopy));
            alertDialogFragment.show(getChildFragmentManager(), null);
        } else {
            showLoginErrorAlertHelper(code, org, message, title, reportableIssue);
        }
    }

    private void showLoginErrorAlertHelper(final LoginResultCode resultCode, final OrganizationLogin orgToUse, final String message, final String title,
                                           final ReportableIssue reportableIssue) {
        if (orgToUse == null) {
            return;
        }
        Context context = requireContext();
        IAuthenticationComponentHostingApplication authenticationHostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createAlert(context, null, title, message, true);
        // The reset offer appears only when the hosting application can launch the reset workflow
        // for this org's phonebook entry. The button text includes the org's own password wording.
        if (resultCode == LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET
                && authenticationHostingApplication != null
                && authenticationHostingApplication.canLaunchResetPasswordWorkflow(getContext(), orgToUse.getPhonebookEntry())) {
            alertDialogFragment.setPositiveButton(getString(R.string.wp_login_max_attempts_exceeded_can_reset_password_button, orgToUse.getPasswordText(getContext())),
                    (dialog, which) -> authenticationHostingApplication.launchResetPasswordWorkflow(getContext(), orgToUse.getPhonebookEntry(), orgToUse.getLoginTheme(getContext())));
            alertDialogFragment.setNegativeButton(getString(R.string.wp_generic_cancel), null);
        } else {
            if (resultCode == LoginResultCode.APP_VERSION_TOO_LOW && authenticationHostingApplication != null) {
                alertDialogFragment.setNeutralButton(getString(R.string.wp_login_update_in_play_store), (dialog, which) -> authenticationHostingApplication.launchPlayStoreForAppUpdate(getActivity()));
            }
            // OK returns focus to the org's page when the org id is not blank.
            alertDialogFragment.setOkButton(context, (dialog, which) -> {
                if (!StringUtils.isBlank(orgToUse.getOrgId())) {
                    putFocusBackBeforeLoginAttempt(orgToUse.getOrgId());
                }
            });
            if (reportableIssue != null && orgToUse.hasSupportOptions()) {
                alertDialogFragment.setNeutralButton(getString(R.string.wp_login_get_help_button), (dialog, which) -> {
                    showGetHelp(orgToUse, reportableIssue);
                });
            }
        }
        alertDialogFragment.show(getChildFragmentManager(), null);
    }

    private void putFocusBackBeforeLoginAttempt(String orgId) {
        // Does nothing when no visible page belongs to the org.
        OrgFragment orgFragment = getOrgFragment(orgId);
        if (orgFragment == null) {
            return;
        }
        orgFragment.putFocusBackBeforeLoginAttempt();
    }

    //region Get Help Support
    private void showGetHelp(OrganizationLogin organization, ReportableIssue reportableIssue) {
        // The dialog goes on the activity's fragment manager, not this fragment's child manager.
        SupportOptionsFragment supportOptionsFragment = SupportOptionsFragment.getInstance(organization.getOrgId(), reportableIssue);
        supportOptionsFragment.show(requireActivity().getSupportFragmentManager(), null);
    }

    //endregion
    //region Channel Events
    public static void setPendingLoginEvent(Intent pendingLoginEvent) {
        // Stored for the next onResume of any instance. loginBroadcastReceiver clears it if an
        // equal intent arrives as a broadcast first.
        LoginFragment.pendingLoginEvent = pendingLoginEvent;
    }

    private void disableSecondaryLoginMethodForFailedAttempt(String orgId) {
        // Does nothing when the org's page is not visible.
        OrgFragment orgFragment = getOrgFragment(orgId);
        if (orgFragment == null) {
            return;
        }
        orgFragment.onLoginMethodsChanged();
    }
    //endregion

    private void handleCustomServerStatusChanged(Context context, Intent intent) {
        // A missing status extra is treated as a server being added.
        boolean serverAdded = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", true);
        if (serverAdded) {
            // After a successful add, the pager moves to page 0 and the pending reload on resume
            // is cancelled.
            if (_loginModel.tryAddCustomServer(context, this)) {
                _orgPager.setCurrentItem(0);
                _tryToReloadOrgsOnResume = false;
            }
        } else {
            if (_loginModel.tryRemoveCustomServer(context)) {
                // A removal after a failed load empties the adapter. Otherwise the pager steps
                // back one page, or, on page 0, drops the preselection. Example: removal while on
                // page 2 moves to page 1.
                if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
                    _orgAdapter.setOrgs(new ArrayList<>());
                } else {
                    int currentPage = _orgPager.getCurrentItem();
                    if (currentPage == 0) {
                        _preselectedOrgId = null;
                    } else {
                        _orgPager.setCurrentItem(currentPage - 1);
                    }
                }
            }
        }
    }

    //region KeyboardListener Methods
    @Override
    public void onKeyboardVisibilityChanged(boolean visible) {
        // With fewer than two dots, both dot views stay hidden. Otherwise the dots hide while the
        // keyboard is visible, and the tap controls show only with the keyboard hidden and touch
        // exploration off.
        if (_dotsSetUpForNumber < 2) {
            _indicatorDotsParent.setVisibility(View.GONE);
            _indicatorDotsClickControls.setVisibility(View.GONE);
            return;
        }
        _indicatorDotsParent.setVisibility(visible ? View.GONE : View.VISIBLE);
        _indicatorDotsClickControls.setVisibility(!visible & !AccessibilityUtil.isTouchExplorationEnabled(requireContext()) ? View.VISIBLE : View.GONE);
    }
    //endregion

    //region Handle pre-login theming
    private void onOrgSelected(OrganizationLogin org) {
        // getActivity() is null once detached; the cast then yields null, and only the null-org
        // branch reads parent.
        PreloginActivity parent = (PreloginActivity) getActivity();
        LoginFragmentKt.setStatusBarColor(this, org);
        if (org != null) {
            _manageOrgButton.setThemeOverride(org.getLoginTheme(getContext()));
            // On an org page, the left arrow is disabled only at favorite index 0 and the right
            // arrow stays enabled. For a null org (the add card), the right arrow is disabled
            // instead.
            int orgPosition = _loginModel.getFavoritedOrgs(getContext()).indexOf(org);
            _leftArrow.setDisabled(orgPosition == 0);
            _rightArrow.setDisabled(false);
        } else {
            if (parent != null) {
                LoginFragmentKt.setStatusBarColor(this, null);
            }
            _rightArrow.setDisabled(true);
            _leftArrow.setDisabled(false);
        }
        // The background, the pencil icon and the dots are updated for both org and null cases.
        updateBackground(org);
        _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
        setUpIndicatorDots(org);
    }

    private void updateBackground(@Nullable OrganizationLogin org) {
        if (org != null) {
            // An org uses its theme's header background color and its background image. A null org
            // uses the default theme's bar tint, faded by OrganizationLoginHelper with 10, and no
            // image.
            setUpBackground(org.getLoginTheme(getContext()).getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), org.getBackgroundImage());
        } else {
            setUpBackground(OrganizationLoginHelper.Companion.getFadedColor(getDefaultTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR), 10), null);
        }
    }

    //region Org Page Fragments
    private OrgFragment getOrgFragment(String orgId) {
        // A null id gives null. Otherwise the visible child fragments are searched through
        // isCorrectOrgId.
        if (orgId == null) {
            return null;
        }
        List<Fragment> fragments = getVisibleFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OrgFragment) {
                OrgFragment orgFragment = (OrgFragment) fragment;
                if (orgFragment.isCorrectOrgId(orgId)) {
                    return orgFragment;
                }
            }
        }
        return null;
    }

    public List<Fragment> getVisibleFragments() {
        // Keeps only the child fragments that report isVisible. Edit mode, login-method and
        // repopulate calls therefore reach only these pages.
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.isEmpty()) {
            return Collections.emptyList();
        }
        List<Fragment> visibleFragments = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                visibleFragments.add(fragment);
            }
        }
        return visibleFragments;
    }

    /**
     * On each layout pass, scrolls the dot row so the selected org's dot sits at the left edge.
     * The index is the org's place in the favorites. With no org, such as on the add card, or with
     * no context, nothing scrolls.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener _dotListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Context context = getContext();
            if (context == null) {
                return;
            }
            View dotForOrg = null;
            if (LoginFragment.this._dotsSetUpForOrg != null) {
                int dotOffset = LoginFragment.this._loginModel.getFavoritedOrgs(context).indexOf(LoginFragment.this._dotsSetUpForOrg);
                if (LoginFragment.this._indicatorDots.getChildCount() > dotOffset) {
                    dotForOrg = LoginFragment.this._indicatorDots.getChildAt(dotOffset);
                }
            }
            if (dotForOrg != null && LoginFragment.this._indicatorDotsParent != null) {
                LoginFragment.this._indicatorDotsParent.scrollTo((int) dotForOrg.getX(), 0);
            }
        }
    };
    /**
     * Starts disabled. showLoadingIndicator enables it and hideLoadingIndicator disables it. Its
     * handler is empty, so a back press it receives while a login overlay shows does nothing.
     */
    private final OnBackPressedCallback _backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
        }
    };
    //endregion
    //endregion

    //region Org data
    private void updateOrgData() {
        // Renews observation of the org list only while the fragment is visible; otherwise it
        // returns without observing.
        if (!isVisible()) {
            return;
        }
        _loginModel.getOrganizations(getContext()).observe(this, this);
    }

    //region Utility Methods
    IPETheme getDefaultTheme() {
        // requireNonNull throws a NullPointerException when no application component API is
        // registered.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return Objects.requireNonNull(applicationComponentAPI).getCurrentTheme();
    }
    //endregion

    //Debug only
    @SuppressWarnings("SameParameterValue")
    private void DEBUGIncrementTheBackgroundImage() {
    }

    @Override
    public void onOrgUpdated(@NonNull OrganizationLogin org) {
        // After onDestroy, or with no context, the call is ignored.
        if (_orgAdapter == null || _orgPager == null || getContext() == null) {
            return;
        }
        OrganizationLogin curOrg = _orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem());
        // Re-themes only when the updated org is the one on the current page. The ids are compared
        // exactly.
        if (curOrg != null && curOrg.getOrgId().equals(org.getOrgId())) {
            onOrgSelected(org);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without the application API, configuration changes are not handled past super.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) {
            return;
        }
        // The locale is read before onAppLaunched so a locale change from the new configuration
        // can be detected.
        PELocale previousLocale = LocaleUtil.getCurrentLocale();
        applicationComponentAPI.onAppLaunched(getContext());
        if (!previousLocale.equals(LocaleUtil.getCurrentLocale())) {
            // After a locale change, the activity is recreated when no login is running and there
            // is no active patient, or whenever fingerprint is enabled.
            boolean shouldRecreateActivity = !LoginHelper.getAlreadyLoggingIn() && !applicationComponentAPI.hasActivePatient();
            boolean hasFingerprint = applicationComponentAPI.isFingerprintEnabled();

            if (shouldRecreateActivity || hasFingerprint) {
                requireActivity().recreate();
                return;
            }
        }
        // Otherwise the background is applied again. After 200 ms the pager jumps to page 0 and
        // back without animation. For any saved page other than 0, this selects pages twice, so
        // onOrgSelected runs again for the saved page.
        int currentPage = _orgPager.getCurrentItem();
        updateBackground(_orgAdapter.getOrgAtPosition(currentPage));
        new Handler().postDelayed(() -> {
            _orgPager.setCurrentItem(0, false);
            _orgPager.setCurrentItem(currentPage, false);
        }, 200);
    }

    public void onLoginMethodsChanged() {
        // Forwards the change to each visible org page.
        List<Fragment> fragments = getVisibleFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OrgFragment) {
                ((OrgFragment) fragment).onLoginMethodsChanged();
            }
        }
    }

    public void updateOrgFragments() {
        // Repopulates each visible org page. onChanged calls it when _orgDataNeedsReload is set.
        List<Fragment> fragments = getVisibleFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OrgFragment) {
                ((OrgFragment) fragment).populateViews();
            }
        }
    }
    //endregion

    public void setShouldShowOrgNotFoundPopupAfterOnboardingCompleted(boolean showPopup) {
        // Makes the next successful onChanged show the not-found popup for the model's auto-start
        // id.
        _shouldShowOrgNotFoundPopupAfterEULAAccepted = showPopup;
    }

    void updateAuthenticationComponentAPIFavoriteOrgList() {
        // Maps the favorites to their phonebook entries in a new ArrayList. With no authentication
        // API, nothing is sent.
        Optional.ofNullable(ComponentAPIProvider.getDefaultProvider()
                        .getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .ifPresent((api) -> api.setFavoritedOrgs(_loginModel.getFavoritedOrgs(getContext()).stream()
                        .map(OrganizationLogin::getPhonebookEntry)
                        .collect(Collectors.toCollection(ArrayList::new))
                ));
    }

    // region more options option to add and remove orgs
    private void toggleEditMode() {
        // Flips edit mode, swapping the pencil and checkmark icons and the button text. Without a
        // context, nothing changes.
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (_isEditingOrgs) {
            _manageOrgButton.setText(context.getString(R.string.wp_login_manage_organizations));
            _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
            _isEditingOrgs = false;

            _addOrgButton.setVisibility(View.GONE);
        } else {
            _manageOrgButton.setText(context.getString(R.string.wp_login_manage_organizations_done));
            _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_checkmark));
            // In edit mode the add button shows except on the add-org card.
            _addOrgButton.setVisibility(!_currentPageIsAddOrg ? View.VISIBLE : View.GONE);
            _isEditingOrgs = true;
        }

        // The new state is forwarded to each visible org page.
        List<Fragment> fragments = getVisibleFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof OrgFragment) {
                ((OrgFragment) fragment).toggleEditMode(_isEditingOrgs);
            }
        }
    }
    // endregion
}
