/*
 * Hosts the patient home page: a header, a web view fragment showing the central home page, an
 * error overlay and a patient menu drawn over a blurred snapshot of the header. Arguments carry
 * the user context, and onCreate uses it to load menus through an activity-scoped MenusLiveModel
 * and to pick the starting person. The first window-insets pass makes the root visible and binds
 * the header, which then calls back through the HeaderLayoutController, QuickLinkListener and
 * MenuListener methods here. Menu taps and deep links end in the deep-link component API, tagged
 * with the selected person's identifier. The menu state flags (isMenuOpen, isMenuReopening) and
 * blurView are shared by openMenu, closeMenu, isAnimating and setHeaderEnabled.
 */
package com.brivitra.patientengagement.homepage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragment;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.header.BlurredSnapshotView;
import com.brivitra.patientengagement.homepage.header.HeaderLayoutController;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.OverlayWindow;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.ErrorFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.brivitra.patientengagement.homepage.menu.MenuListener;
import com.brivitra.patientengagement.homepage.menu.MenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class HomePageFragment extends Fragment implements HeaderLayoutController, QuickLinkListener, MenuListener, IComponentFragment, MyChartCentralHomepageWebViewFragment.IOnMyChartCentralHomepageErrorListener {

    /**
     * Argument keys for newInstance; getUserContext reads the first back from the arguments on
     * every call.
     */
    private static final String USER_CONTEXT_KEY = "HomePageFragment_UserContext";
    private static final String PRESET_PERSON_ID_KEY = "HomePageFragment_PRESET_PERSON_ID";

    /**
     * Stays null when onCreate returns early (no activity, no active patient or no user context),
     * so every use outside onCreate either checks it or relies on that path having run.
     */
    private MenusLiveModel menusLiveModel;
    /**
     * Currently selected person; set through setSelectedPerson and used as the fallback whenever a
     * caller passes a null person.
     */
    private IPEPerson person;
    private FrameLayout rootLayout;
    private FrameLayout headerLayout;
    private ConstraintLayout webViewContent;
    private FrameLayout errorLayout;
    private ErrorFeedCell errorFeedCell;
    private HeaderView header;
    /**
     * True only between openMenu adding the menu view and closeMenu removing it.
     */
    private boolean isMenuOpen = false;
    /**
     * Set by isAnimating when it closes an open menu; setHeaderEnabled reopens the menu and clears
     * it.
     */
    private boolean isMenuReopening = false;
    /**
     * Guards onApplyInsets so the root becomes visible and initializeLayout runs once per created
     * view; onCreateView resets it.
     */
    private boolean hasLaidOut = false;
    private MenuView menuView;
    /**
     * The blur layer added by the latest openMenu; a closing fade clears it only if no newer layer
     * replaced it.
     */
    private BlurredSnapshotView blurView;
    private IComponentHost componentHost;
    private OverlayWindow coordinatorWindow;
    private FrameLayout menuLayout;
    private FrameLayout blurLayout;
    /**
     * Created in onViewCreated only when a user context is present; null otherwise.
     */
    private MyChartCentralHomepageWebViewFragment webViewFragment;

    /**
     * The preset person travels only as its identifier string, and the key is written only when a
     * person is given; the user context is stored as a Parcelable.
     */
    public static Fragment newInstance(@NonNull UserContext userContext, @Nullable IPEPerson preSetPerson) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_CONTEXT_KEY, userContext);
        if (preSetPerson != null) {
            args.putString(PRESET_PERSON_ID_KEY, preSetPerson.getIdentifier());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public HomePageFragment() {
        // Required empty public constructor
    }

    /**
     * Listens for the H2G-link-created action and reveals the web content in response. Registered
     * in onCreate and unregistered in onDestroy, so it is live for the whole fragment lifetime
     * rather than just while the view exists.
     */
    private final BroadcastReceiver h2gLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Comparing the action with the constant from the receiver side keeps a null action
            // from throwing.
            if (action != null && action.equals("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED")) {
                showWebContent();
            }
        }
    };

    private void unregisterH2gReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, h2gLinkReceiver);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement IComponentHost; any other context fails here, so componentHost
        // is non-null in every later callback. Refresh stays off until refreshHost turns it on at
        // the end of initializeLayout.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setComponentTitle("");
            componentHost.setRefreshEnabled(false);
        } else {
            throw new IllegalStateException("MyChartCentralMainViewFragment requires a component host");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (FrameLayout) inflater.inflate(R.layout.wp_mychart_central_hmp_main, container, false);
        headerLayout = rootLayout.findViewById(R.id.wp_content);
        webViewContent = rootLayout.findViewById(R.id.wp_webview_content);
        header = rootLayout.findViewById(R.id.wp_header);
        menuLayout = rootLayout.findViewById(R.id.wp_menu_content);
        blurLayout = rootLayout.findViewById(R.id.wp_blur_holder);
        errorLayout = rootLayout.findViewById(R.id.wp_error_overlay);
        coordinatorWindow = rootLayout.findViewById(R.id.wp_overlay_window);

        // The error cell is inflated with errorLayout as parent for layout params but not
        // attached, so it can be added below with centered, full-width params; if the inflated
        // root is not an ErrorFeedCell, errorFeedCell stays null.
        View errorView = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.wp_hmp_feed_error, errorLayout, false);
        if (errorView instanceof ErrorFeedCell){
            errorFeedCell = (ErrorFeedCell) errorView;
            // Set layout parameters (centered)
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;

            errorLayout.addView(errorView, params);
        }

        // The root stays invisible until the first insets arrive in onApplyInsets, which then
        // shows it and builds the layout, so the user never sees an unsized header.
        hasLaidOut = false;
        rootLayout.setVisibility(View.INVISIBLE);
        if (getActivity() != null && getActivity().getWindow() != null) {
            // The reenter transition is a clone of the exit transition, so returning to this
            // screen runs the same shared-element animation in reverse without the two sharing one
            // transition object.
            getActivity().getWindow().setSharedElementReenterTransition(getActivity().getWindow().getSharedElementExitTransition().clone());
        }

        ViewCompat.setAccessibilityDelegate(header, new AccessibilityDelegateCompat());

        // When edge-to-edge is off, insets reach onApplyInsets through this listener on the root.
        if (!SystemBarsUtils.isEdgeToEdgeEnabled() && rootLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, this::onWindowInsets);
        }

        return rootLayout;
    }

    private WindowInsetsCompat onWindowInsets(View v, WindowInsetsCompat windowInsets) {
        // The insets are returned unconsumed so child views still receive them.
        onApplyInsets(windowInsets, v);
        return windowInsets;
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate, so person already holds the preset or first person when the menus
        // model was created; that person is cast to IPEPatient to build the patient context.
        if (getUserContext() != null){
            PatientContext patientContext = ContextProvider.get().getPatientContext(getUserContext().getOrganization(), getUserContext().getUser(), (IPEPatient) person);
            List<Parameter> extraParams = new ArrayList<>();
            // The web page is opened through the handleepichttp entry point, with an extra
            // parameter naming the app-internal central-home address to load.
            extraParams.add(new Parameter("epichttp", "epichttp://app/central-home"));
            MyChartWebArgs webArgs = new MyChartWebArgs(getUserContext(), patientContext, "handleepichttp", extraParams);
            MyChartCentralHomepageWebViewFragmentManager manager = new MyChartCentralHomepageWebViewFragmentManager();

            FrameLayout loadingOverlay = view.findViewById(R.id.wp_mo_loading_overlay);
            // The loading overlay takes the current theme's branded background color, or white
            // when no theme is set, so it matches the page behind it while the web view loads.
            loadingOverlay.setBackgroundColor(ContextProvider.getCurrentTheme() != null ? ContextProvider.getCurrentTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR) : Color.WHITE);
            webViewFragment = MyChartCentralHomepageWebViewFragment.WebViewFactory.newInstance(webArgs, manager, loadingOverlay, this);
        }

        // Get child fragment manager
        FragmentManager fragmentManager = getChildFragmentManager();
        if (webViewFragment != null){
            // Place the web view fragment in its container, replacing one left there by an earlier
            // view, so the container holds a single web view wired to the current loading overlay.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.wp_webview_content, webViewFragment);
            transaction.commit();
        }

        // The header's top bar height becomes the top margin of the web content and error overlay
        // so neither starts under the header.
        applyTopMargin(header.getTopBarHeight());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // onCreate exits early in three cases, each leaving menusLiveModel null: no activity, an
        // application API that reports no active patient, or no user context. A missing
        // application API does not stop setup.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // With no active patient the menus model is never created, so menusLiveModel stays null.
        // Methods that dereference it without checking (setSelectedPerson) then throw.
        if (applicationAPI != null && !applicationAPI.hasActivePatient()) {
            return;
        }

        if (getUserContext() == null) {
            return;
        }
        Observer<Map> menuObserver = createMenusObserver();
        // Scoped to the activity, so other fragments in the same activity get the same
        // MenusLiveModel instance; the observer is tied to this fragment's lifecycle.
        menusLiveModel = new ViewModelProvider(activity).get(MenusLiveModel.class);
        menusLiveModel.getMenus(activity, Objects.requireNonNull(getUserContext())).observe(this, menuObserver);
        // A preset person from HomePageButtons wins; otherwise the first entry of the user's
        // person list is chosen, which assumes that list is not empty.
        if(HomePageButtons.getPresetPerson(getUserContext()) != null){
            setSelectedPerson(HomePageButtons.getPresetPerson(getUserContext()));
        }else if (getUserContext().getPersonList() != null) {
            setSelectedPerson(getUserContext().getPersonList().get(0));
        }
        BroadcastManager.registerReceiver(activity, h2gLinkReceiver, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED");
    }

    /**
     * Checks if the features for the currently selected person have been loaded.
     *
     * @return true if the feature is not LOADING or FAILED; false otherwise.
     */
    private boolean isFeatureLoaded() {
        // Every status other than LOADING and FAILED counts as loaded; person must be non-null
        // before calling.
        return person.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.LOADING &&
            person.getFeatureLoadStatus() != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(componentHost != null){
            // Hidden on every resume, since the host may show the toolbar again while another
            // component is in front.
            componentHost.setToolbarVisible(false);
        }
    }

    private UserContext getUserContext() {
        // Returns null when the fragment was built without newInstance or with arguments missing
        // the key.
        if (getArguments() != null && getArguments().containsKey(USER_CONTEXT_KEY)) {
            return getArguments().getParcelable(USER_CONTEXT_KEY);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(this::unregisterH2gReceiver);
    }

    // Creates an observer for our menu's live data model.
    private Observer<Map> createMenusObserver() {
        // Only a load failure is acted on in onMenusLoaded; successful menus are read on demand
        // through the model passed to the header and through getAvailableMenus.
        return this::onMenusLoaded;
    }

    private void initializeLayout() {
        // Runs once from onApplyInsets; without a user, an organization or the context itself
        // nothing is bound and refresh stays disabled.
        if (getUserContext() == null || getUserContext().getUser() == null || getUserContext().getOrganization() == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);;
        // Quick-link sizing is computed from the current display metrics, and
        // onConfigurationChanged repeats this when the screen changes.
        QuickLinkLayout.setAspectRatio(displayMetrics);
        header.setHeaderListener(this);
        header.setQuickLinksListener(this);
        header.bindUserContext(getUserContext(), person);
        header.setMenu(menusLiveModel);
        // The header gets this fragment as both header and quick-link listener, then the user
        // context, selected person and shared menus model, and starts with its content hidden.
        header.hideHeaderContent();

        // The error cell is always bound as a feed-failure item so it is ready whenever onError
        // reveals the overlay; its background matches the theme or white.
        ErrorFeedItem errorFeedItem = new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure);
        int aBackgroundColor = ContextProvider.getCurrentTheme() != null ? ContextProvider.getCurrentTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR) : Color.WHITE;
        errorLayout.setBackgroundColor(aBackgroundColor);
        errorFeedCell.bind(errorFeedItem, this, person);

        // Positions the overlay window, web content and error overlay below the header's top bar;
        // see setSelectedIndex.
        setSelectedIndex(header.getTopBarHeight());
        if (AccessibilityUtil.isTouchExplorationEnabled(requireActivity())) {
            // For screen-reader users the welcome message includes the user's nickname and the
            // organization's brand name.
            rootLayout.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_welcome, getUserContext().getUser().getNickname(requireContext(), true), getUserContext().getOrganization().getMyChartBrandName()));
        }
        rootLayout.setBackgroundColor(getUserContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Called last, after the header is bound, so the host enables refresh only when the page
        // can respond.
        refreshHost();
    }


    private void onMenusLoaded(Map menus) {
        // A SUCCESS or LOADING update changes nothing here; only FAILURE swaps the web content for
        // the error overlay.
        if(menusLiveModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE){
            onError();
        }
    }

    /**
     * Retrieves available menus for the current user context and selected menu model.
     *
     * @return A map of available menus keyed by person identifier, or null if not available.
     */
    private Map getAvailableMenus() {
        // Returns null in four cases: no user context, no menus model, no LiveData, or a value
        // that is null or an empty map; openMenu treats null as nothing to show.
        UserContext userContext = getUserContext();
        if (userContext != null && menusLiveModel != null) {
            LiveData liveData = menusLiveModel.getMenus(requireContext(), userContext);
            if (liveData != null && liveData.getValue() != null && ((Map) liveData.getValue()).size() > 0) {
                return (Map) liveData.getValue();
            }
        }
        return null;
    }

    /**
     * Displays the web content view and hides the error overlay, loading the menus if they are not loaded yet.
     */
    private void showWebContent() {
        // if not set up already, just set up the menu model
        if (menusLiveModel != null && menusLiveModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS) {

            if(getUserContext() != null){
                menusLiveModel.getMenus(requireContext(), getUserContext());
            }
        }
        // Unlocking the overlay and swapping visibility undoes onError; reached from the H2G
        // broadcast and from action buttons in onMenuItemSelected.
        if(webViewFragment != null)
            webViewFragment.unlockOverlay();
        errorLayout.setVisibility(View.INVISIBLE);
        webViewContent.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the patient menu by displaying a blurred background and rendering the MenuView
     * for the currently selected person. Closes the menu instead if it is already open.
     */
    private void openMenu() {
        // Any menu open inside the header is closed first so only one menu is visible at a time.
        header.closeMenuIfOpen(true);

        // Acts as a toggle: an open menu, no selected person or no available menus all route to
        // dismissMenu, which does nothing when the menu is already closed.
        if (isMenuOpen || person == null || getAvailableMenus() == null) {
            dismissMenu();
            return;
        }

        // While the selected person's features are loading or have failed, the tap is ignored and
        // no menu opens.
        if (!isFeatureLoaded()) {
            return;
        } else if (menuView == null || !menuView.getSelectedPerson().getIdentifier().equalsIgnoreCase(person.getIdentifier())) {
            if (getUserContext() == null) {
                return;
            }
            MenusLiveModel liveModel = menusLiveModel;
            LiveData viewModelLiveData = liveModel.getMenus(requireContext(), getUserContext());
            Map menus = (Map) viewModelLiveData.getValue();

            MenuGroup[] menuGroups = null;
            // A person with no entry in the menus map gets an empty group array, and a missing
            // title becomes an empty string, so MenuView always gets non-null values.
            if (menus != null && menus.containsKey(person.getIdentifier())) {
                menuGroups = (MenuGroup[]) menus.get(person.getIdentifier());
            }
            if (menuGroups == null) {
                menuGroups = new MenuGroup[]{};
            }
            Map<String, String> titles = menusLiveModel.getMenuTitles();
            String menuTitle = "";
            if (titles != null && titles.containsKey(person.getIdentifier())) {
                menuTitle = StringUtils.stripHtml(titles.get(person.getIdentifier()));
            }

            menuView = new MenuView(requireContext(), getUserContext(), person, menuGroups, menuTitle, this);
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN, ""));

        }

        // A fresh blur layer is made on each open and inserted at index 0 so it sits below
        // anything else in blurLayout. Tapping it dismisses the menu, and it is kept out of focus
        // and accessibility so screen readers skip the backdrop.
        BlurredSnapshotView blurredSnapshotView = new BlurredSnapshotView(getContext());

        blurLayout.addView(blurredSnapshotView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blurredSnapshotView.setOnClickListener(this::onScrimClicked);
        blurredSnapshotView.setFocusable(false);
        blurredSnapshotView.setFocusableInTouchMode(false);
        blurredSnapshotView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The header is captured with a blur radius of 20 and a near-white tint at alpha 175 of
        // 255, about 69 percent opaque.
        blurredSnapshotView.capture(getHeaderView(), 20f, Color.argb(175, 250, 250, 250));
        blurView = blurredSnapshotView;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        // In portrait the menu starts below the header's top bar; in landscape it fills from the
        // top.
        params.topMargin = QuickLinkLayout.isPortrait() ? header.getTopBarHeight() : 0;
        menuLayout.setLayoutParams(params);

        menuLayout.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The flag is set before show so a re-entrant call sees the menu as open.
        isMenuOpen = true;
        menuView.show();

    }

    @Override
    public void setMargins(int left, int top, int right, int bottom) {
        coordinatorWindow.setPadding(left, top, right, bottom);
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // The value is used as a pixel top margin, not an index: a top bar height of 120 puts the
        // web content, error overlay and overlay window 120 pixels down.
        applyTopMargin(selectedIndex);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coordinatorWindow.getLayoutParams();
        layoutParams.topMargin = selectedIndex;
        coordinatorWindow.setLayoutParams(layoutParams);
    }

    /**
     * Applies a top margin to the web view content and error overlay views.
     *
     * @param topMargin The top margin to apply in pixels.
     */
    private void applyTopMargin(int topMargin) {
        // Null before onCreateView has run; both views are then found together, so errorLayout is
        // assumed non-null here as well.
        if (webViewContent != null) {
            ViewGroup.MarginLayoutParams webViewParams = (ViewGroup.MarginLayoutParams) webViewContent.getLayoutParams();
            ViewGroup.MarginLayoutParams errorParams = (ViewGroup.MarginLayoutParams) errorLayout.getLayoutParams();

            webViewParams.topMargin = topMargin;
            errorParams.topMargin = topMargin;
        }
    }

    /**
     * Closes the patient menu if it is currently open.
     *
     * @param shouldResetMenuView Whether to clear the current MenuView.
     */
    private void closeMenu(boolean shouldResetMenuView) {
        // The flag is cleared before any other work, so a second call does nothing.
        if (!isMenuOpen) {
            return;
        }
        isMenuOpen = false;
        if (menuView == null) {
            return;
        }

        // The keyboard is hidden first, since the menu may hold focused search input when it
        // closes.
        View currentFocus = requireActivity().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        menuLayout.removeView(menuView);

        // With reset, the close is audited with the menu's search text and the view is dropped so
        // the next open rebuilds it; without reset (from isAnimating) the view is kept for
        // reopening.
        if (shouldResetMenuView) {
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED, menuView.getSearch()));
            menuView = null;
        }

        // The blur layer fades out over 200 ms, then frees its bitmaps and leaves the layout;
        // captured in a local so a quick reopen that replaces blurView cannot change which layer
        // this animation removes.
        final BlurredSnapshotView closingBlurView = blurView;
        if (closingBlurView != null) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(closingBlurView, "alpha", 1f, 0f);
            alphaAnimator.setDuration(200);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {}

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    closingBlurView.recycleBitmaps();
                    blurLayout.removeView(closingBlurView);
                    // Only clear the reference if no newer blur view replaced it meanwhile
                    if (closingBlurView == blurView) {
                        blurView = null;
                    }
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {}

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {}
            });
            alphaAnimator.start();
        }

        // Accessibility focus returns to the header so a screen reader does not lose its place
        // when the menu goes away.
        header.requestHeaderAccessibilityFocus();
        if (AccessibilityUtil.isTouchExplorationEnabled(requireActivity())) {
            rootLayout.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_closed_menu));
        }
    }

    @Override
    public void onError() {
        // Undone by showWebContent.
        webViewContent.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPersonSelected(IPEPerson person) {
        setSelectedPerson(person);
    }

    @Override
    public View getHeaderView() {
        return headerLayout;
    }

    @Override
    public void setHeaderEnabled(boolean enabled) {
        // The enabled value is not read; this callback only finishes a reopen requested by
        // isAnimating. openMenu runs while isMenuOpen is false, so it reuses the kept menu view
        // instead of toggling closed.
        if (isMenuReopening) {
            openMenu();
            isMenuReopening = false;
        }
    }

    @Override
    public void onApplyInsets(@NonNull WindowInsetsCompat windowInsets, @NonNull View view) {
        QuickLinkLayout.setWindowInsets(windowInsets);
        // The first insets finish setup: the root becomes visible and initializeLayout binds the
        // header once.
        if (!hasLaidOut){
            hasLaidOut = true;
            rootLayout.setVisibility(View.VISIBLE);
            initializeLayout();
        }
        // Each insets pass pads the root by the bottom system bar, the header by the left and
        // right bars, and keeps the menu clear of the bottom bar.
        rootLayout.setPadding(0, 0, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
        headerLayout.setPadding(windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).left, 0, windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).right, 0);
        header.setWindowInsets(windowInsets);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        params.bottomMargin = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
        menuLayout.setLayoutParams(params);
    }

    @Override
    public void setHeaderState(boolean isOpen, int selectedIndex) {
        // empty body
    }

    public void setSelectedPerson(IPEPerson person){
        this.person = person;
        // Also tells the shared menus model which person is selected, which requires
        // menusLiveModel to exist.
        this.menusLiveModel.setSelectedPerson(person);
    }

    @Override
    public void clearHeader() {
        // empty method
    } 

    @Override
    public void resetHeader() {
        // empty method
    } 

    @Override
    public void animateHeaderIn(int duration, Animation.AnimationListener animationListener, int startDelay) {
        // Header animations, tint and blur views are forwarded to the overlay window; the no-op
        // methods nearby leave those header operations to the header view.
        coordinatorWindow.slideOut(duration, animationListener, startDelay);
    }

    @Override
    public void onHeaderClicked() {
        // empty method
    } 

    @Override
    public void animateHeaderOut(int i, @Nullable Animation.AnimationListener animationListener, boolean b) {
        coordinatorWindow.fadeIn(i, animationListener, b);
    }

    @Override
    public void setCancelListener(View.OnClickListener onClickListener, int i) {
        coordinatorWindow.addTintView(onClickListener, i);
    }

    @Override
    public void setHeaderButton(View view, float v, int buttonResId, View.OnClickListener onClickListener) {
        coordinatorWindow.addBlurView(view, v, buttonResId, onClickListener);
    }

    @Override
    public void setHeaderClickable(boolean enabled) {
        // The same flag backs isHeaderVisible and makes isAnimating return false while it is set.
        coordinatorWindow.isActive = enabled;
    }

    @Override
    public void hideHeader() {
        // empty method
    }

    @Override
    public boolean isHeaderVisible() {
        return coordinatorWindow.isActive;
    }

    @Override
    public boolean isHeaderOpen() {
        return false;
    }

    @Override
    public void expandHeader() {
        // empty method
    }

    @Override
    public void collapseHeader() {
        // empty method
    }

    @Override
    public void addHeaderView(ViewGroup viewGroup, FrameLayout.LayoutParams layoutParams, int i) {
        coordinatorWindow.attachContainer(viewGroup, layoutParams, i);
    }

    @Override
    public void showHeader() {
        // empty method
    }

    @Override
    public void openDeepLink(@NonNull Context context, @Nullable IPEPerson selectedPerson, @NonNull String deeplinkPath, @Nullable String organizationId) {
        // A null person falls back to the selected one; with both null the identifier lookup below
        // throws.
        if (selectedPerson == null){
            selectedPerson = person;
        }
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            Map<DeepLinkParam, String> deepLinkParams = new HashMap<>();
            // Every deep link carries the person's identifier and waits for security; a remote
            // organization id is added only when non-blank.
            deepLinkParams.put(DeepLinkParam.WprId, selectedPerson.getIdentifier());
            if(!StringUtils.isBlank(organizationId))
                deepLinkParams.put(DeepLinkParam.RemoteOrgId, organizationId);

            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            deepLinkOptions.add(DeepLinkOption.AwaitSecurity);
            // The app-review link is not opened directly: a three-part warning naming the store
            // and this device's label, separated by blank lines, is shown first, and only its OK
            // button continues through onAppReviewConfirmed.
            if (StringUtils.urlsEqual(deeplinkPath, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString(), Boolean.TRUE)){
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI == null) {
                    return;
                }
                String deviceType;
                deviceType = getResources().getString(R.string.wp_app_review_android_store_name);
                String alertMessage = (getResources().getString(R.string.wp_app_review_warning_message_p1, deviceType) +
                    "\n\n" +
                    getResources().getString(R.string.wp_app_review_warning_message_p2, applicationComponentAPI.getDeviceLabel(context)) +
                    "\n\n" +
                    getResources().getString(R.string.wp_app_review_warning_message_p3));

                AlertUtil.AlertDialogFragment alert = AlertUtil.createAlert(context, null,
                        getResources().getString(R.string.wp_core_generic_warning), alertMessage, false);
                alert.setOkButton(context, (dialog, which) -> onAppReviewConfirmed(deepLinkComponentAPI, deeplinkPath, deepLinkParams, deepLinkOptions, dialog, which));
                // The context must be an AppCompatActivity to supply the fragment manager for the
                // dialog; without an application API the link is dropped.
                alert.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                return;
            }
            deepLinkComponentAPI.handleUrlWithFilter(getActivity(), deeplinkPath, deepLinkParams, deepLinkOptions);
        }
    }

    @Override
    public void forwardNavigation(Context context, IPEPerson person, String personId, String launchUrl) {
        // The separate person id is not used; the link opens with the given person and no remote
        // organization.
        openDeepLink(context, person, launchUrl, null);
    }

    private void onAppReviewConfirmed(@NonNull IDeepLinkComponentAPI deepLinkComponentAPI, @NonNull String deeplinkPath, @NonNull Map<DeepLinkParam, String> deepLinkParams, @NonNull Set<DeepLinkOption> deepLinkOptions, @NonNull DialogInterface dialog, int which) {
        // Opens the same link the non-review path would, with the params and options built before
        // the dialog; the dialog and button index are not read.
        deepLinkComponentAPI.handleUrlWithFilter(getActivity(), deeplinkPath, deepLinkParams, deepLinkOptions);
    }

    @Override
    public void dismissMenu() {
        // A full close: the menu view is dropped and a MENU_CLOSED audit event is logged.
        closeMenu(true);
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onMenuItemSelected(Context context, IPEPerson selectedPerson, MenuAction menuAction) {
        // The checks run in order, and each matching case returns. Action buttons reveal the web
        // content and the menu link toggles the menu, both before the item is marked launched.
        // Login and refresh go to the application API; a feature link is ignored until the
        // person's features load. Anything else becomes a deep link for the selected person.
        if(menuAction instanceof FeedActionButtonsControl.ActionButtonItem){
            showWebContent();
            return;
        }

        // Launch URIs are compared ignoring case, so a menu action must have a non-null launch
        // URI.
        if(menuAction.getLaunchUri().equalsIgnoreCase(HomePageLinks.getMenuLink(getContext()).getLaunchUri())){
            openMenu();
            return;
        }

        if(menuView != null){
            menuView.setItemLaunched(true);
        }

        if(menuAction.getLaunchUri().equalsIgnoreCase(HomePageLinks.getLoginLink(getContext()).getLaunchUri())) {
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(applicationAPI != null && getContext() != null){
                applicationAPI.openLoginScreen(getContext(), null, false, false);
            }
            return;
        }

        if (menuAction.getLaunchUri().equalsIgnoreCase(HomePageLinks.getRefreshLink(getContext()).getLaunchUri())) {
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationAPI != null) {
                applicationAPI.refreshSession(getContext());
            }
            return;
        }
        if((menuAction.getLaunchUri().equalsIgnoreCase(HomePageLinks.getFeatureLink().getLaunchUri()) && !isFeatureLoaded())){
            return;
        }

        if(selectedPerson == null){
            selectedPerson = person;
        }
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI != null) {
            Map<DeepLinkParam, String> deepLinkParams = new HashMap<>();
            deepLinkParams.put(DeepLinkParam.WprId, selectedPerson.getIdentifier());

            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            deepLinkOptions.add(DeepLinkOption.AwaitSecurity);
            deepLinkAPI.handleUrlWithFilter(getActivity(), menuAction.getLaunchUri(), deepLinkParams, deepLinkOptions);
        }
    }

    @Override
    public boolean isAnimating() {
        // Refuses to report animating while menus are still loading or the overlay window is
        // active. Otherwise an open menu is closed but kept, with a reopen flagged for
        // setHeaderEnabled, and true is returned.
        if ((menusLiveModel != null && menusLiveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) ||
            coordinatorWindow.isActive == true) {
            return false;
        }

        if (isMenuOpen) {
            isMenuReopening = true;
            closeMenu(false);
        }
        return true;
    }

    @Override
    public void onBottomHeightChanged(float v) {
    }

    @Override
    public void onHostDetached() {
    }

    @Override
    public boolean isReadyToUnload() {
        // Back is handled in steps: close an open menu, let the header consume it, then in
        // single-organization mode send the app to the background instead of leaving this page;
        // false lets the host continue.
        if (isMenuOpen) {
            dismissMenu();
            return true;
        }
        if (header.handleBackPress()) {
            return true;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && !applicationComponentAPI.isMultiOrgEnabled()) {
            Activity activity = requireActivity();
            activity.moveTaskToBack(true);
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Quick-link sizing is recomputed for the new screen, and both menus are closed since
        // their layout (such as the portrait-only top margin) no longer fits.
        QuickLinkLayout.setAspectRatio(displayMetrics);

        dismissMenu();
        header.closeMenuIfOpen(false);
    }

    private void onScrimClicked(View v) {
        dismissMenu();
    }

    private void refreshHost(){
        // Refresh is enabled now that the page is bound; when the host cannot navigate back, it is
        // also told navigation is done.
        boolean isBackHandled = componentHost.canNavigateBack();
        componentHost.setRefreshEnabled(true);
        if (!isBackHandled) {
            componentHost.onNavigationDone();
        }
    }
}
