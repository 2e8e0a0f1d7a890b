/*
 * Renders the collapsible home-page header: a top bar with the brand logo, either a menu button or
 * a search bar, a proxy switcher and a person image, plus a tinted background and welcome text
 * that shrink and fade as setCollapseFraction moves from 0 to 1. Taps on the proxy switcher or the
 * person image open a HeaderSelectionView menu, and taps on the powered-by logo close the
 * fun-facts ComposeView or collapse the header; both overlays are added, animated and removed
 * through the HeaderLayoutController given to setHeaderListener. The fields menuView and
 * funFactsView record which overlay is open, and most methods branch on them. The search bar moves
 * between a wide top-row container and a bottom-row container depending on the free width, and
 * each move reports the new top bar height to the controller. setSearchBarListener must be called
 * before bindUserContext, because the search bar only receives the listener when it is created
 * there.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageLinks;
import com.brivitra.patientengagement.homepage.QuickLinkLayout;
import com.brivitra.patientengagement.homepage.menu.MenuAction;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeaderView extends FrameLayout implements HeaderActionListener, TextResultListener {

    private ImageView actionBarLogo;
    private ImageView epicLogo;
    private CollapsiblePersonImageView personImage;
    private HeaderBackgroundView backgroundView;
    private CoreButton shortcutSettingsButton;
    private CoreButton menuButton;
    private MyChartTextView welcomeMessage;
    private View welcomeMessageHolder;
    private ComposeView funFactsView;
    private FrameLayout wideSearchBarContainer;
    public HeaderSearchBar searchBar;
    private FrameLayout searchBarContainer;
    /**
     * True while the search bar sits in searchBarContainer, its own row under the top bar, instead
     * of in wideSearchBarContainer. getTopBarHeight adds that row's height only while the menu is
     * showing.
     */
    private boolean searchBarInBottomRow = false;

    private ConstraintLayout proxySwitcher;
    private ConstraintLayout topBar;
    /**
     * Background fade started by animateBackgroundFade. It is nulled in onAnimationEnd, which
     * Animator also calls after cancel, so a non-null value means a fade is still running.
     */
    private AnimatorSet fadeAnimator;
    /**
     * Last value passed to setCollapseFraction: 0 is fully expanded and 1 is fully collapsed. It
     * is replayed whenever the width or the collapsed height changes, so the derived heights stay
     * in step.
     */
    private float collapseFraction;
    private IPEPerson currentPerson;
    private MenusLiveModel menuModel;
    /**
     * Non-null exactly while the quick link menu is open. It is set in showMenu and cleared only
     * when the header-in animation that follows closing has ended.
     */
    private HeaderSelectionView menuView;
    private HeaderLayoutController headerListener;
    private UserContext userContext;
    /**
     * Expanded background height in pixels. It starts from QuickLinkLayout.getHeaderWidth and is
     * replaced by updateBackgroundColor.
     */
    private int maxHeaderHeight;
    /**
     * True when the resolved header tint is not white. bindUserContext passes it to getBrandLogo,
     * so it must be set by initViews before that call.
     */
    private boolean logoLight;
    /**
     * Stays null until setBackgroundCollapseHeightOverride is called; getBackgroundCollapsedHeight
     * reads it together with the icon size.
     */
    private Integer backgroundCollapseHeightOverride = null;
    private QuickLinkListener quickLinksManager;
    private MyChartWebActions searchBarListener;
    /**
     * Created in initViews only when the application component exists and fingerprint login is
     * disabled, so it can stay null.
     */
    private EpicFunFactsViewModel funFactsViewModel;


    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Package-level hooks that let PersonSwitchAnimationListener reach private members.
     * addPersonImage stacks a transparent copy of the person image over the current one.
     */
    static CollapsiblePersonImageView addPersonImage(HeaderView view, IPEPerson person) {
        return view.createPersonImage(person);
    }

    static CoreButton getMenuButton(HeaderView view) {
        return view.menuButton;
    }

    static HeaderLayoutController getHeaderListener(HeaderView view) {
        return view.headerListener;
    }

    /**
     * Full header height: the expanded background plus the measured top bar, which includes the
     * status bar margin and, while the menu shows, any bottom-row search bar.
     */
    public int getExpandedHeight() {
        return this.maxHeaderHeight + getTopBarHeight() ;
    }

    /**
     * Natural height of the welcome text block plus a general margin above and below it. Example:
     * a 60 px holder with a 16 px margin gives 60 + 32 = 92.
     */
    public int getHeaderLabelBottom() {
        // A height spec of 0 is an UNSPECIFIED spec, so the holder reports the height it wants at
        // no more than the current width.
        welcomeMessageHolder.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
        int welcomeMessageHeight = welcomeMessageHolder.getMeasuredHeight();
        return welcomeMessageHeight + 2 * getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    public View getPatientImage() {
        return personImage;
    }

    public int getTopBarHeight() {
        // Refreshes the status-bar top margin on the proxy switcher first, so the value is current
        // whenever the height is read.
        applyTopMargin(proxySwitcher);
        // measure(0, 0) passes UNSPECIFIED specs, so the top bar reports its wrap-content height
        // whatever the current layout is.
        topBar.measure(0, 0);
        int topBarHeight = topBar.getMeasuredHeight();
        // The bottom-row search bar adds its own height plus one general margin, but that is
        // counted only while the menu is showing.
        if(this.isMenuShowing() && searchBarInBottomRow) {
            topBarHeight += getBottomRowSearchBarAddedHeight();
        }
        return topBarHeight;
    }

    /**
     * Fades the background and, unless the header is fully collapsed, the welcome text in (open)
     * or out over duration milliseconds. The final visibility, VISIBLE or INVISIBLE, is applied
     * when the animation ends.
     */
    public void animateBackgroundFade(boolean open, int duration) {
        int visibility = open ? VISIBLE : INVISIBLE;
        float alphaFrom = open ? 0f : 1f;
        float alphaTo = open ? 1f : 0f;

        // Captured once, so the start, end and cancel callbacks all treat the welcome text the
        // same way even if the collapse changes during the fade.
        final boolean topRowAnimate = collapseFraction < 1f;
        // Cancel old animation
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        fadeAnimator = new AnimatorSet();
        ArrayList<Animator> playTogether = new ArrayList<>();
        playTogether.add(ObjectAnimator.ofFloat(backgroundView, "alpha", alphaFrom, alphaTo));
        if(topRowAnimate) {
            playTogether.add(ObjectAnimator.ofFloat(welcomeMessageHolder, "alpha", alphaFrom, alphaTo));
         }
        fadeAnimator.playTogether(playTogether);
        fadeAnimator.setDuration(duration);
        // Views are made visible at start so a fade-in can be seen. On cancel the alpha jumps to
        // the target, and Animator then still calls onAnimationEnd, which applies the final
        // visibility and clears fadeAnimator.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundView.setVisibility(VISIBLE);
                if(topRowAnimate) {
                    welcomeMessageHolder.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setVisibility(visibility);
                if(topRowAnimate) {
                    welcomeMessageHolder.setVisibility(visibility);
                }
                fadeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                backgroundView.setAlpha(alphaTo);
                if(topRowAnimate) {
                    welcomeMessageHolder.setAlpha(alphaTo);
                }
            }
        });
        fadeAnimator.start();
    }

    public void setCollapseFraction(float collapse) {
        // A running background fade is cancelled first, because it animates the same alpha values
        // this method sets.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        this.collapseFraction = collapse;

        // The background height moves linearly from maxHeaderHeight to the collapsed height.
        // Example: max 400, collapsed 100, collapse 0.5 gives a difference of 300 and a height of
        // 400 − 150 = 250.
        int collapsedHeight = getBackgroundCollapsedHeight();
        int collapseDiff = maxHeaderHeight - collapsedHeight;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        params.height = maxHeaderHeight - ((int) (collapseDiff * collapse));
        // The background view receives the same height through setCollapseHeight before the params
        // are applied again.
        backgroundView.setCollapseHeight(params.height);
        backgroundView.setLayoutParams(params);

        applyTopMargin(proxySwitcher);

        // The gradient is gone at 75% collapsed; the welcome text fades faster and is left alone
        // while the menu is showing or web content is loaded.
        backgroundView.setGradientAlpha(1 - ((4f / 3f) * collapse));
        // Worked values: the gradient alpha 1 − (4/3)·c is about 0.33 at c = 0.5 and reaches 0 at
        // c = 0.75. The welcome alpha 1 − 5·c reaches 0 at c = 0.2, so the text is gone long
        // before the background finishes shrinking.
        if (!isMenuShowing() && (searchBarListener == null || !searchBarListener.isWebLoaded())) {
            welcomeMessageHolder.setAlpha((1 - collapse * 5f));
        }
    }

    // Property setter used by animations
    @Keep
    public void setCollapse(float collapse) {
        setCollapseFraction(collapse);
    }

    /**
     * Returns translucent white when white contrasts with backgroundColor at a ratio above 3.3 by
     * ColorUtils.calculateContrast, otherwise translucent black. The two thresholds are alpha
     * fractions: 0.1 becomes round(25.5) = 26 and 0.45 becomes round(114.75) = 115 out of 255.
     */
    private static int getContrastingTint(Context context, int backgroundColor, float lightThreshold, float darkThreshold) {
        int white = context.getResources().getColor(R.color.wp_White, null);
        int black = context.getResources().getColor(R.color.wp_Black, null);
        double whiteRatio = androidx.core.graphics.ColorUtils.calculateContrast(backgroundColor, white);
        return whiteRatio > 3.3
                ? androidx.core.graphics.ColorUtils.setAlphaComponent(white, Math.round(lightThreshold * 255.0f))
                : androidx.core.graphics.ColorUtils.setAlphaComponent(black, Math.round(darkThreshold * 255.0f));
    }



    private void initViews(Context context) {
        // The expanded height starts from the header width helper; updateBackgroundColor may
        // replace it later.
        maxHeaderHeight = QuickLinkLayout.getHeaderWidth(getContext());

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's XML layout params are ignored and the explicit
        // MATCH_PARENT params below are used.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.wp_hmp_header_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backgroundView = (HeaderBackgroundView) view.findViewById(R.id.wp_header_background);
        personImage = (CollapsiblePersonImageView) view.findViewById(R.id.wp_profile_image);
        epicLogo = (ImageView) view.findViewById(R.id.wp_powered_by_epic);
        actionBarLogo = view.findViewById(R.id.wp_actionbar_logo);
        proxySwitcher = (ConstraintLayout) view.findViewById(R.id.wp_proxy_switcher);
        topBar = (ConstraintLayout) view.findViewById(R.id.wp_header_top_bar);
        shortcutSettingsButton = (CoreButton) view.findViewById(R.id.wp_shortcut_settings_button);
        menuButton = (CoreButton) view.findViewById(R.id.wp_menu_button);
        welcomeMessageHolder = view.findViewById(R.id.wp_header_proxy_welcome_message_holder);
        welcomeMessage = (MyChartTextView) view.findViewById(R.id.wp_header_proxy_welcome_message);
        searchBarContainer = view.findViewById(R.id.wp_search_bar_container);
        wideSearchBarContainer = view.findViewById(R.id.wp_wide_search_bar_container);

        // The shortcut button shows only the pencil icon; its text view is hidden.
        shortcutSettingsButton.setIcon(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.wp_pencil, null));
        shortcutSettingsButton.setTextViewVisibility(GONE);
        shortcutSettingsButton.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED");
        welcomeMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, QuickLinkLayout.getWelcomeTextSize(context));
        proxySwitcher.setOnClickListener(this::onProxySwitcherClicked);
        proxySwitcher.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED");
        personImage.setOnClickListener(this::onProfileImageClicked);
        AccessibilityUtil.setAccessibilityRole(proxySwitcher, AccessibilityUtil.Role.BUTTON);

        // The action bar is hidden and the window is drawn under the status bar only when the view
        // is hosted directly by an AppCompatActivity. Other contexts leave the window untouched.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // Lay out the content behind the status bar
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Applies the initial fraction of 0, so the background starts at its full expanded height.
        setCollapseFraction(collapseFraction);

        // Width changes re-run search bar placement and the gradient centre; see
        // onHeaderLayoutChanged.
        addOnLayoutChangeListener(this::onHeaderLayoutChanged);

        topBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            // lastHeight lives in this listener, so the controller hears only about real height
            // changes and not about every layout pass.
            private int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int updatedHeight = bottom - top;
                if (lastHeight != updatedHeight) {
                    //let header controller know the height of the top bar changed
                    lastHeight = updatedHeight;
                    if (headerListener != null) {
                        headerListener.setSelectedIndex(updatedHeight);
                    }
                }
            }
        });

        // set theme colors
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            // The two colours line up with STATES_ARRAY. Pressed gets the first tint and enabled
            // gets the second.
            int[] colors = new int[2];
            // The header background colour comes from the organization theme. It tints both the
            // proxy switcher states and the top bar.
            int tint = organizationContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            colors[1] = getContrastingTint(getContext(), tint, 0.1f, 0.45f);
            colors[0] = getContrastingTint(getContext(), tint, 0.2f, 0.35f);
            int tintResolved = ColorUtil.resolveColor(getContext(), tint);
            // ColorStateList returns the first row that matches. A pressed view is also enabled,
            // so the pressed row must come first for its tint to win.
            final int[][] STATES_ARRAY = {
                    {android.R.attr.state_pressed},
                    {android.R.attr.state_enabled}};
            ColorStateList tintStates = new ColorStateList(STATES_ARRAY, colors);
            proxySwitcher.setBackgroundTintList(tintStates);
            topBar.setBackgroundColor(tint);
            int white = context.getResources().getColor(R.color.wp_White, null);
            // The resolved tint is compared with white to pick both the logo resource and
            // logoLight.
            int graphic = tintResolved == white ? R.drawable.mychart_epiclogowhite : R.drawable.mychart_epiclogoblack;
            logoLight = tintResolved != white;
            epicLogo.setImageResource(graphic);
        }

         epicLogo.setOnClickListener(this::onEpicLogoClicked);
        actionBarLogo.setOnClickListener(this::onActionBarLogoClicked);

        //bind view to fun facts view model
        IApplicationComponentAPI app = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Fun facts are loaded only when the application component is available and fingerprint
        // login is off. The cast requires the context to be an AppCompatActivity, which serves as
        // the owner of the view model.
        if(app != null && (!app.isFingerprintEnabled())) {
            funFactsViewModel = new ViewModelProvider((AppCompatActivity) this.getContext()).get(EpicFunFactsViewModel.class);
            funFactsViewModel.loadFacts();
        }

    }

    /**
     * Sets the view's top margin to the status bar height, so the content sits below the status
     * bar that initViews lets the window draw under.
     */
    private void applyTopMargin(View view) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
        int topMargin = QuickLinkLayout.getStatusBarHeight(getContext());
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
    }

    private void onHeaderLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int newWidth = right - left;
        int oldWidth = oldRight - oldLeft;
        if (newWidth != oldWidth) {
            // Placement depends on the logo and container positions from the new layout, so it
            // runs before the gradient and collapse are recomputed.
            updateSearchBarPlacement();
            // Only set the gradient location center if the width of this view has changed
            // The width is driving the location of the gradient, so only update on layout changes of the width
            // but don't update if the height has changed or on padding changes
            backgroundView.setGradientLocationCenter(getHeaderLabelBottom() + QuickLinkLayout.getGeneralMargin(getContext()));
            if (headerListener != null) {
                headerListener.showHeader();
            }
            // Reapplies the stored collapse, so the background height is derived again after the
            // width change.
            setCollapseFraction(collapseFraction);
        }
    }

    /**
     * Moves searchBar between the two containers: to the top row when getTopRowSearchBarWidth
     * finds a width, and to the bottom row when it returns −1. Nothing happens before
     * bindUserContext has created the bar.
     */
    private void updateSearchBarPlacement() {
        if(searchBar == null) {
            return;
        }
        int bestWidth = (int) getTopRowSearchBarWidth();
        boolean searchBarChanged = false;
        if(bestWidth != -1) {
            // The width is written into the existing params and takes effect on the next layout
            // pass.
            wideSearchBarContainer.getLayoutParams().width = bestWidth;
            if(searchBarInBottomRow) {
                searchBarInBottomRow = false;
                searchBarChanged = true;
                // The bar is removed before it is added, because a view can have only one parent.
                searchBarContainer.removeView(searchBar);
                wideSearchBarContainer.addView(searchBar);
            }
        } else if(!searchBarInBottomRow) {
            searchBarInBottomRow = true;
            searchBarChanged = true;
            wideSearchBarContainer.removeView(searchBar);
            searchBarContainer.addView(searchBar);
        }
        if(epicLogo.getVisibility() == VISIBLE && menuView == null) { //only update while the logo is shown and the menu is closed
            searchBarContainer.setVisibility(searchBarInBottomRow ? VISIBLE : GONE );
            wideSearchBarContainer.setVisibility(searchBarInBottomRow ? INVISIBLE : VISIBLE);
            // Only a move changes the top bar height, so the controller is told only then.
            if(searchBarChanged && headerListener != null) {
                headerListener.setSelectedIndex(getTopBarHeight());
            }
        }
    }

    /**
     * Update step for the fun-facts margin animation. With progress v and margin m, the welcome
     * top margin becomes general + m·v and the background top margin becomes m·v − height·v.
     * Example: m = 4, height 120, v = 1 gives general + 4 and 4 − 120 = −116, which pulls the
     * background up.
     */
    private void applyAnimatedMargins(MarginLayoutParams welcomeParams, int personExtendedMargin, MarginLayoutParams backgroundParams, int searchBarHeight, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        int newMargin = (int) (personExtendedMargin * value);
        welcomeParams.topMargin = QuickLinkLayout.getGeneralMargin(getContext()) + newMargin;
        backgroundParams.topMargin = newMargin - (int) (searchBarHeight * value);
        welcomeMessageHolder.setLayoutParams(welcomeParams);
        backgroundView.setLayoutParams(backgroundParams);
    }

    /***
     * Opens up the menu showing available quick links.
     * @param animate Set to true to animate opening of the menu.
     */
    private void showMenu(boolean animate) {
        // The menu gets this view as its HeaderActionListener, so selections, person switches and
        // header taps come back through onMenuItemSelected, onPersonSelected and onHeaderClicked.
        menuView = new HeaderSelectionView(getContext(), userContext, currentPerson, menuModel, HeaderView.this);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fun facts are closed without animation and the search bar is faded out before the menu
        // is added, so only one overlay is visible.
        tryCloseFunFacts(false);
        setEpicLogoAltTextForFunFacts(false);
        animateSearchBarFadeWithMargins(false);

        // Add the menu to the header
        int paddingTop = QuickLinkLayout.getProxyPaddingTop(getContext());
        if (headerListener != null) {
            headerListener.addHeaderView(menuView, params, paddingTop);
        }




        // Accessibility traversal visits the menu before the proxy switcher.
        ViewCompat.setAccessibilityDelegate(menuView, new androidx.core.view.AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalBefore(proxySwitcher);
            }
        });

        // Light grey scrim at alpha 175 of 255; tapping it calls onMenuScrimClicked, which closes
        // the menu.
        int scrimAlpha = Color.argb(175, 250, 250, 250);
        if (headerListener != null) {
            headerListener.setHeaderButton(headerListener.getHeaderView(), 20f, scrimAlpha, v -> HeaderView.this.onMenuScrimClicked(v));
        }

        // When the header-out animation ends, focus moves to the menu's header text and the
        // controller resets the header.
        AnimationListener closeHeaderAnimationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuView.focusHeaderText();
                if (headerListener != null) {
                    headerListener.resetHeader();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        };

        if (headerListener != null) {
            // animate is false when web content was loaded, and then the menu appears without the
            // 300 ms animation.
            headerListener.animateHeaderOut(300, closeHeaderAnimationListener, animate);
        }
    }

    /***
     * Closes the quick link menu view with generic navigation.
     * @param animationListener Animation listener for animation events.
     * @param animate Set to true to animate closing of the menu.
     */
    private void closeMenu(AnimationListener animationListener, boolean animate) {

        // Passes false, so the person-access check always runs on this path.
        finishClosingMenu(animationListener, false, animate);
    }

    /**
     * Closes the menu; bOverRideWithoutPeopleCheck skips the access check.
     * animationListener.onAnimationEnd runs once closing finishes, or at once with null when no
     * menu is open. It is never called when closing is blocked.
     */
    private void finishClosingMenu(AnimationListener animationListener, boolean bOverRideWithoutPeopleCheck, boolean animate) {
        // While the controller reports the header open, nothing closes and animationListener is
        // not called.
        if (headerListener != null && headerListener.isHeaderOpen())
        {
            //Don't close menu if header is open.
            return;
        }

        if(menuView == null) {
            // Calling the listener at once lets callers such as the person switch continue even
            // when there was no menu to close.
            if (animationListener != null)
                animationListener.onAnimationEnd(null);
            return;
        }

        if (!bOverRideWithoutPeopleCheck) {
            // check if the user still has access to what is currently selected in the header
            boolean isPersonAccessible = false;

            // If userContext or its person list is null, the person counts as inaccessible, and
            // the menu stays open with the lost-access toast.
            if (userContext != null) {
                List<IPEPerson> people = userContext.getPersonList();
                if (people != null) {
                    String currentPersonID = currentPerson.getIdentifier();
                    for (IPEPerson peep : people) {
                        if (peep.getIdentifier().equals(currentPersonID)) {
                            isPersonAccessible = true;
                            break;
                        }
                    }
                }
            }

            // An accessible person whose features failed to load gets the connection-error
            // message, and a person missing from the list gets the lost-access message. Either way
            // the menu stays open.
            if (!isPersonAccessible || currentPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                String message = getResources().getString(isPersonAccessible ? R.string.wp_home_remote_proxies_connection_error : R.string.wp_home_remote_proxies_lost_access_toast, currentPerson.getNickname());
                Toast myToast = ToastUtil.makeToast(HeaderView.this.getContext(), message, Toast.LENGTH_SHORT);
                myToast.show();
                return;
            }
        }
        if (headerListener != null) {
            headerListener.onMenuClosing();
        }
        AnimationListener openHeaderAnimationListener = new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared only after the animation, so isMenuShowing stays true while the header
                // slides back in.
                menuView = null;
                animateSearchBarFadeWithMargins(true);
                if (headerListener != null) {
                    setEpicLogoAltTextForFunFacts(headerListener.isHeaderVisible());
                }

                if (headerListener != null) {
                    // The animate flag is passed as the header's enabled state.
                    headerListener.setHeaderEnabled(animate);
                }

                if (animationListener != null) {
                    animationListener.onAnimationEnd(null);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        if (headerListener != null) {
            // Runs for 300 ms, or instantly when animate is false; 200 is passed as the third
            // argument.
            headerListener.animateHeaderIn(animate ? 300 : 0, openHeaderAnimationListener, 200);
        }

    }

    @Override
    public void onMenuItemSelected(Context context, IPEPerson person, MenuAction action) {
        // The access check is skipped only when the chosen action's launch URI equals the home
        // link's URI, ignoring case. The controller gets the selection after closing has started.
        finishClosingMenu(null, action.getLaunchUri().equalsIgnoreCase(HomePageLinks.getHomeLink(getContext()).getLaunchUri()), true);
        headerListener.onMenuItemSelected(context, person, action);
    }


    /**
     * Called when the shortcut settings button is tapped on.
     */
    private void onPersonSettingsClicked(IPEPerson person, View v) {
        // Routes through the quick links manager with the settings link, for the person captured
        // when the listener was set.
        quickLinksManager.onMenuItemSelected(getContext(), person, HomePageLinks.getSettingsLink());
    }


    private void onMenuItemClicked(IPEPerson person, MenuAction action, View v) {
        quickLinksManager.onMenuItemSelected(getContext(), person, action);
    }

    /**
     * The new image is added to the same parent with the same layout params, so it overlaps the
     * current image. It starts at alpha 0 so the caller can fade it in and later remove it.
     */
    private CollapsiblePersonImageView createPersonImage(IPEPerson person) {
        CollapsiblePersonImageView personImage = new CollapsiblePersonImageView(getContext());
        personImage.setPerson(person);
        personImage.setAlpha(0f);
        ViewGroup.LayoutParams params = this.personImage.getLayoutParams();
        ViewGroup parent = (ViewGroup) this.personImage.getParent();
        parent.addView(personImage, params);
        return personImage;
    }

    /**
     * Same opening logic as a tap, but with no vibration, and it reports whether the menu opened.
     * It opens only when no menu is showing and the controller's isAnimating returns true; with
     * web content loaded, the web view is disabled and the menu opens without animation.
     */
    public boolean tryShowMenu() {
        if (menuView == null) {
            boolean animate = true;
            if(searchBarListener != null && searchBarListener.isWebLoaded()) {
                searchBarListener.setWebEnabled(false);
                animate = false;
            }
            if (headerListener != null && headerListener.isAnimating()) {
                showMenu(animate);
                return true;
            }
        }
        return false;
    }

    public boolean isMenuShowing() {
        return menuView != null;
    }

    /**
     * Returns true whenever a fun-facts view exists, even though closeFunFacts does nothing while
     * the header is open.
     */
    public boolean tryCloseFunFacts(boolean animate)
    {
        if (this.funFactsView != null)
        {
            closeFunFacts(animate);
            return true;
        }
        return false;
    }

    public void closeMenuIfOpen(boolean animate)
    {
        if (isMenuShowing())
        {
             closeMenu(null, animate);
        }
    }

    private void onProxySwitcherClicked(View v) {
        toggleMenuFromTap();
    }


    /**
     * With a search bar the brand logo gets focus, because bindUserContext removed the menu button
     * from the top bar in that case; otherwise the menu button does.
     */
    public void requestHeaderAccessibilityFocus() {
        if(searchBar != null) {
            AccessibilityUtil.focusAndAnnounce(actionBarLogo);
        } else {
            AccessibilityUtil.focusAndAnnounce(menuButton);
        }
    }

    private int getBackgroundCollapsedHeight() {
        return (Integer) ObjectUtil.firstNonNull(backgroundCollapseHeightOverride, QuickLinkLayout.getIconSize(getContext()));
    }

    /**
     * Extra height of the bottom-row search bar: the bar height dimension plus one general margin,
     * for example 48 + 16 = 64 px.
     */
    private int getBottomRowSearchBarAddedHeight() {
        int padding = QuickLinkLayout.getGeneralMargin(getContext());
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.wp_header_search_bar_height);
        return height + padding;
    }

    /**
     * Returns a top-row width in pixels, or −1 when the bar must go to the bottom row. The free
     * span is twice the distance from the container's centre to a point four general margins
     * beyond the logo edge (right edge in RTL, left edge otherwise), which keeps the bar centred.
     * Example LTR: logo left 900 and margin 16 give a point at 836; a centre at 400 gives 872 px.
     */
    private float getTopRowSearchBarWidth() {
        int logoCenterOnscreen;
        int margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 4;
        int dir = getResources().getConfiguration().getLayoutDirection();
        if(dir == View.LAYOUT_DIRECTION_RTL) {
            logoCenterOnscreen = epicLogo.getRight() + margin;
        } else {
            logoCenterOnscreen = epicLogo.getLeft() - margin;
        }
        int searchBarCenter = wideSearchBarContainer.getLeft() + (wideSearchBarContainer.getWidth() / 2);

        float diff = Math.abs(logoCenterOnscreen - searchBarCenter) * 2;
        float bestWidth = getResources().getDimensionPixelSize(R.dimen.wp_header_min_search_bar_width);
        // A span narrower than the minimum search bar width sends the bar to the bottom row.
        if(diff < bestWidth) {
            return -1;
        }

        // Lays out six quick link columns across this width and drops the first and last
        // positions, so only interior column edges serve as candidate widths.
        QuickLinkLayout.LayoutResult layout = QuickLinkLayout.layoutQuickLinks(getContext(), getMeasuredWidth(), 6);
        float availableWidth = layout.getItemWidth();
        float[] positions = Arrays.copyOfRange(layout.getXPositions(), 1, layout.getXPositions().length - 1);

        boolean validWidthFound = false;
        // For each interior column right of the centre, the candidate reaches that column's right
        // edge, or its centre if that overshoots the free span. The largest candidate above the
        // minimum and below the span wins; with none, the whole span is used.
        for(float px : positions) {
            if(px > searchBarCenter) {
                float searchBarCenterFromPx = px + (availableWidth / 2);
                float width = Math.abs(searchBarCenterFromPx + (availableWidth / 2) - searchBarCenter) * 2;
                if(width > diff) {
                    width = Math.abs(searchBarCenterFromPx - searchBarCenter) * 2;
                }
                if(width > bestWidth && width < diff) {
                    validWidthFound = true;
                    bestWidth = width;
                }
            }
        }
        return (validWidthFound ? bestWidth : diff);
    }

    private void toggleMenuFromTap() {
        // A 50 ms haptic tick plays before the toggle, but only on devices that have a vibrator.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        if (menuView == null) {
            boolean animate = true;
            if(searchBarListener != null && searchBarListener.isWebLoaded()) {
                animate = false;
                searchBarListener.setWebEnabled(false);
            }
            if (headerListener != null && headerListener.isAnimating()) {
                showMenu(animate);
            }
        }
        else {
            // Taps while the menu's own animation is running are ignored, so a close cannot start
            // in the middle of it.
            if (menuView.getAnimation() == null || menuView.getAnimation().hasEnded()) {
                closeMenu(null, true);
            }
        }
    }

    private void onProfileImageClicked(View v) {
        toggleMenuFromTap();
    }

    private void closeFunFacts(boolean animate) {
        // Does nothing while the header is open or when no fun-facts view exists.
        if (headerListener != null && headerListener.isHeaderOpen()) {
            return;
        }

        if (funFactsView == null) {
            return;
        }
        // Accessibility is restored before the animation, so the top bar items are reachable again
        // as the facts close.
        updateAccessibilityForFunFacts(false);
        AnimationListener closeFactsListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // At the start the search bar fades back in, the margins animate back to 0, and
                // the header state is reset with the current grid columns.
                if (headerListener != null) {
                    animateSearchBarFade(true);
                    animateHeaderMargins(false);
                    headerListener.setHeaderState(false, QuickLinkLayout.getGridColumns());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // funFactsView is cleared only at the end, so tryCloseFunFacts and handleBackPress
                // still treat the facts as open during the 350 ms animation.
                funFactsView = null;
                if (headerListener != null) {
                    headerListener.clearHeader();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        if (headerListener != null) {
            headerListener.animateHeaderIn(animate ? 350 : 0, closeFactsListener, 200);
        }
    }

    private void onEpicLogoClicked(View v) {
        if (headerListener != null && ! headerListener.isHeaderOpen()) {
            // The logo spins 360° around its centre for 300 ms, but only while the header is not
            // open; the spin also plays when the tap only closes fun facts.
            Animation spinLogoAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spinLogoAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            spinLogoAnimation.setDuration(300);
            epicLogo.startAnimation(spinLogoAnimation);
        }
        // A logo tap closes fun facts if they are showing, and otherwise collapses a visible
        // header.
        if (funFactsView != null) {
            closeFunFacts(true);
        } else {
            if (headerListener != null && headerListener.isHeaderVisible()) {
                headerListener.collapseHeader();
            }
        }
    }

    private void onActionBarLogoClicked(View v) {
    }

    public void hideHeaderContent() {
        // Collapses fully, hides the welcome text and the background, then reports the resulting
        // top bar height.
        setCollapseFraction(1.0f);

        View[] views = {welcomeMessageHolder, backgroundView};
        for(View v : views) {
            v.setVisibility(INVISIBLE);
        }

        if(headerListener != null) {
            headerListener.setSelectedIndex(getTopBarHeight());
        }
    }

    // set pixel height for backgroundView
    public void setBackgroundCollapseHeightOverride(int height) {
        backgroundCollapseHeightOverride = height;
        // Reapplies the current fraction, so the new collapsed height takes effect at once.
        setCollapseFraction(collapseFraction);
    }

    public void setTalkBackEnabled(boolean enabled)
    {
        if (funFactsView != null) {
            // Forwards the flag to setLoading only while the fun-facts view is showing.
            funFactsViewModel.setLoading(enabled);
        }
    }

    private void onFunFactsClicked(View v) {
        closeFunFacts(true);
    }

    private void setPersonName(IPEPerson person) {
        List<IPEPerson> people = userContext.getPersonList();
        // The singular description is used only when the list holds exactly one person.
        // userContext is read without a null check, so bindUserContext must have run first.
        if (people != null && people.size() == 1) {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart_single, person.getNickname(getContext(), true)));
        }
        else {
            proxySwitcher.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart, person.getNickname(getContext(), true)));
        }
    }

    private void updateShortcutSettings(IPEPerson person) {
        // A patient context exists only for IPEPatient persons; otherwise the home page title is
        // built with a null context.
        IPEPatient patient = (person instanceof IPEPatient) ? (IPEPatient) person : null;
        PatientContext patientContext = null;

        if (patient != null) {
            patientContext = ContextProvider.getInstance().getPatientContext(userContext.getOrganization(), userContext.getUser(), patient);
        }

        HomePageComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, HomePageComponentAPI.class);
        if (api != null) {
            shortcutSettingsButton.setContentDescription(api.getHomePageTitle(patientContext, getContext()));
        }

        shortcutSettingsButton.setIconColorOverride(person.getColor(getContext()));
        // The listener captures this person, so later taps use them until updatePerson runs again.
        shortcutSettingsButton.setOnClickListener(v -> onPersonSettingsClicked(person, v));
    }

    private void updateMenuButton(IPEPerson person) {
        if (menuButton == null) {
            return;
        }

        IPEPatient patient = (person instanceof IPEPatient) ? (IPEPatient) person : null;
        PatientContext patientContext = patient != null ? ContextProvider.getInstance().getPatientContext(userContext.getOrganization(), userContext.getUser(), patient) : null;
        // A name is taken only when the patient context is a proxy context with a patient.
        String currentUserName = patientContext != null && patientContext.isPatientProxy() && patientContext.getPatient() != null
                ? patientContext.getPatient().getNickname(getContext(), true )
                : null;

        // Three descriptions: the proxy name when present, the self-with-proxies text when the
        // list holds more than one person, and otherwise the plain text.
        if (!StringUtils.isBlank(currentUserName)) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_proxy, currentUserName));
        } else if (userContext.getPersonList() != null && userContext.getPersonList().size() > 1) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_self_with_proxies));
        } else {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        }

        menuButton.setToneColorOverride(person.getColor(getContext()));

        MenuAction action = HomePageLinks.getMenuLink(getContext());
        IImageDataSource icon = action.getIcon(getContext());
        // The icon is replaced only when the menu link supplies one.
        if (icon != null) {
            menuButton.setIconImage(icon,  true, null);
        }
        menuButton.setOnClickListener(v -> onMenuItemClicked(person, action, v));
    }

    private void updateWelcomeMessage(IPEPerson person) {
        IPEPatient patient = (person instanceof IPEPatient) ? (IPEPatient) person : null;
        PatientContext patientContext = patient != null ? ContextProvider.getInstance().getPatientContext(userContext.getOrganization(), userContext.getUser(), patient) : null;

        // Proxy contexts greet with the patient's nickname; a blank name falls back to the generic
        // welcome.
        if (patientContext != null && patientContext.isPatientProxy()) {
            String currentUserName = patientContext.getPatient() != null ? patientContext.getPatient().getNickname(getContext(),  true) : null;
            if (StringUtils.isBlank(currentUserName)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_proxy, currentUserName));
            }
        } else {
            // The non-proxy branch uses the signed-in user's nickname. It is also taken for a null
            // person from bindUserContext, and a missing userContext or user gives the generic
            // welcome.
            String currentUserName = userContext == null || userContext.getUser() == null ? null : userContext.getUser().getNickname(getContext(), true);
            if (StringUtils.isBlank(currentUserName)) {
                welcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                welcomeMessage.setText(getResources().getString(R.string.wp_home_header_welcome_with_name, currentUserName));
            }
        }

        // The text height may have changed, so the gradient centre is recomputed as label bottom
        // plus one margin, for example 92 + 16 = 108.
        backgroundView.setGradientLocationCenter(getHeaderLabelBottom() + QuickLinkLayout.getGeneralMargin(getContext())); // add margin top
        if (headerListener != null)
        {
            headerListener.showHeader();
        }
    }

    /**
     * Applies the person to the image, the accessibility text, the shortcut button and the welcome
     * text, and then to either the search bar or the menu button, whichever bindUserContext left
     * in the top bar.
     */
    public void updatePerson(IPEPerson person) {
        currentPerson = person;
        personImage.setPerson(person);

        setPersonName(currentPerson);
        updateShortcutSettings(currentPerson);
        updateWelcomeMessage(currentPerson);
        if(searchBar != null) {
            searchBar.bindPerson(currentPerson);
        } else {
            updateMenuButton(currentPerson);
        }
    }

    public void bindUserContext(UserContext userContext, IPEPerson currentPerson) {
        this.userContext = userContext;
        this.currentPerson = currentPerson;

        // The brand logo stays invisible until the asynchronous load succeeds; a failed load
        // leaves it hidden.
        actionBarLogo.setVisibility(View.INVISIBLE);

        // Load the brand logo for the action bar
        if (userContext != null && userContext.getOrganization() != null) {
            IPEOrganization organization = userContext.getOrganization();
            actionBarLogo.setContentDescription(organization.getMyChartBrandName());
            organization.getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable response, IImageDataSource loadedFrom) {
                    actionBarLogo.setVisibility(View.VISIBLE);
                    actionBarLogo.setImageDrawable(response);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource loadedFrom) {

                }
            }, logoLight);
            // With search: the menu button is removed, and a new search bar is placed in the wide
            // container with the current searchBarListener. Without search: both containers are
            // removed, and the logo start is re-anchored after the menu spacer.
            if(organization.isFeatureAvailable(SupportedFeature.MYCHART_SEARCH)) {
                topBar.removeView(menuButton);
                searchBar = new HeaderSearchBar(getContext());
                searchBar.setSearchBarListener(searchBarListener);
                wideSearchBarContainer.addView(searchBar);
            } else {
                topBar.removeView(searchBarContainer);
                topBar.removeView(wideSearchBarContainer);

                ConstraintSet constraints = new ConstraintSet();
                constraints.clone(topBar);
                constraints.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
                constraints.connect(R.id.wp_actionbar_logo, ConstraintSet.START, R.id.wp_menu_spacer, ConstraintSet.END);
                constraints.applyTo(topBar);
            }
        }

        // Without a person, only the welcome text is set, using the user nickname or the generic
        // greeting.
        if (this.currentPerson != null) {
            updatePerson(currentPerson);
        } else {
            updateWelcomeMessage(null);
        }
    }

    @Override
    public void onHeaderClicked() {
        closeMenu(null, true);
    }

    /***
     * Opens the fun facts view.
     */
    public void showFunFacts() {
        // A new ComposeView is created for each opening, and a non-null funFactsView marks the
        // facts as open. Registering this view as the facts listener sends text results back to
        // onTextResult.
        funFactsView = new ComposeView(getContext());
        funFactsViewModel.setFactsListener(this);
        updateAccessibilityForFunFacts(true);

        AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.EPIC_FUN_FACTS);
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
             // The view is bound only when an organization is present, using its header tint both
             // raw and resolved.
             int tint = organizationContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
             int tintResolved = ColorUtil.resolveColor(getContext(), tint);
             funFactsViewModel.bindView(funFactsView, funFactsViewModel, tint, tintResolved,currentPerson,AccessibilityUtil.isTouchExplorationEnabled(getContext()) );
         }
        if (headerListener != null) {
            headerListener.addHeaderView(funFactsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), 0);
        }

        // The scrim is fully transparent; tapping it closes the facts through onFunFactsClicked.
        int scrimAlpha = Color.argb(0, 0, 0, 0);
        if (headerListener != null) {
            headerListener.setCancelListener(v -> HeaderView.this.onFunFactsClicked(v), scrimAlpha);
        }

        AnimationListener openFactsListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animateSearchBarFade(false);
                float currentDisplayMult = HeaderView.this.getContext().getResources().getDisplayMetrics().density;
                // The grid column count comes from the view model's scaleByUnit applied to the
                // screen density; animateHeaderMargins later reads this value back as its margin.
                QuickLinkLayout.setGridColumns((int) HeaderView.this.funFactsViewModel.scaleByUnit(currentDisplayMult));
                if (headerListener != null) {
                    animateHeaderMargins(true);
                    headerListener.setHeaderState(true, QuickLinkLayout.getGridColumns());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // In landscape the facts close again right away without animation; in portrait
                // they take focus.
                if(!QuickLinkLayout.isPortrait()) {
                    //close it in landscape
                    closeFunFacts(false);
                } else {
                    funFactsView.requestFocus();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        if (headerListener != null) {
            headerListener.animateHeaderOut(300, openFactsListener, false);
        }
    }

    private void onMenuScrimClicked(View v) {
        closeMenu(null, true); // The onAnimationEnd method does the rest of the animation.
    }

    /**
     * Fades the search bar alpha from its current value to 1 or 0. The wide container is shown
     * during the fade and hidden at the end when fading out or when the bar lives in the bottom
     * row. Does nothing without a search bar or listener.
     */
    private void animateSearchBarFade(boolean isFadeIn) {
        if(searchBar == null || searchBarListener == null) {
            return;
        }

        final boolean isVisible = isFadeIn;
        searchBarContainer.setVisibility(isFadeIn && searchBarInBottomRow ? VISIBLE : GONE);
        wideSearchBarContainer.setVisibility(VISIBLE);
        ObjectAnimator searchBarFade = ObjectAnimator.ofFloat(searchBar, "alpha", searchBar.getAlpha(), isFadeIn ? 1 : 0);
        searchBarFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isVisible || searchBarInBottomRow) {
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            }
        });
        searchBarFade.start();
    }

    /**
     * Like animateSearchBarFade, but it also sets the welcome text's top margin to the general
     * margin and the background's to 0. When fading out with the bar in the bottom row, both are
     * moved down by that row's height.
     */
    private void animateSearchBarFadeWithMargins(boolean isFadeIn) {
        if(searchBar == null || searchBarListener == null) {
            return;
        }
        final boolean isVisible = isFadeIn;
        searchBarContainer.setVisibility(isFadeIn && searchBarInBottomRow ? VISIBLE : GONE);
        wideSearchBarContainer.setVisibility(VISIBLE);
        MarginLayoutParams fullParams = (MarginLayoutParams) welcomeMessageHolder.getLayoutParams();
        fullParams.topMargin = QuickLinkLayout.getGeneralMargin(getContext());
        MarginLayoutParams backParams = (MarginLayoutParams) backgroundView.getLayoutParams();
        backParams.topMargin = 0;
        if(!isFadeIn && searchBarInBottomRow) {
            fullParams.topMargin += getBottomRowSearchBarAddedHeight();
            backParams.topMargin += getBottomRowSearchBarAddedHeight();
        }
        ObjectAnimator searchBarFade = ObjectAnimator.ofFloat(searchBar, "alpha", searchBar.getAlpha(), isFadeIn ? 1 : 0);
        searchBarFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!isVisible || searchBarInBottomRow) {
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            }
        });
        searchBarFade.start();
    }

    /**
     * Animates margin progress from 0 to 1 when opening and from 1 to 0 when closing, over 300 ms,
     * through applyAnimatedMargins with a fixed 120 px search bar height. Skipped when no
     * fun-facts view exists.
     */
    private void animateHeaderMargins(boolean isFadeIn) {
        if(funFactsView == null) {
            return;
        }
        int margin = QuickLinkLayout.getGridColumns();
        MarginLayoutParams fullParams = (MarginLayoutParams) welcomeMessageHolder.getLayoutParams();
        MarginLayoutParams backParams = (MarginLayoutParams) backgroundView.getLayoutParams();
        ValueAnimator marginAnimator = ValueAnimator.ofFloat(isFadeIn ? 0 : 1, isFadeIn ? 1 : 0);
        marginAnimator.addUpdateListener(valueAnimation -> applyAnimatedMargins(fullParams, margin, backParams, 120, valueAnimation));
        marginAnimator.setDuration(300);
        marginAnimator.start();
    }

    private void updateAccessibilityForFunFacts(boolean isFunFactsVisible) {
        if (isFunFactsVisible) {
            epicLogo.setContentDescription(getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo_close));
        } else {
            epicLogo.setContentDescription(getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo));
        }

        // While the facts are shown, the welcome text and top bar items are hidden from
        // accessibility together with their descendants.
        int log = isFunFactsVisible ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_YES;
        welcomeMessageHolder.setImportantForAccessibility(log);
        shortcutSettingsButton.setImportantForAccessibility(log);
        menuButton.setImportantForAccessibility(log);
        proxySwitcher.setImportantForAccessibility(log);
        actionBarLogo.setImportantForAccessibility(log);
    }

    //for forwarding navigation to the main view
    @Override
    public void forwardNavigation(Context context, IPEPerson person, String personId, String launchUrl ) {
        // Closing the menu starts before the navigation is forwarded.
        closeMenu(null, true);
        headerListener.forwardNavigation(context, person, personId, launchUrl);
    }

    public void updateBackgroundColor(int bgColor, boolean animated)
    {
        // The new height comes from getClampedWidth with bgColor. When it is unchanged, the call
        // stops here, so the background is not resized again.
        int secWidth = QuickLinkLayout.getClampedWidth(getContext(), bgColor);
        if (maxHeaderHeight == secWidth)
        {
            return;
        }
        maxHeaderHeight = secWidth;
        backgroundView.setHeight(maxHeaderHeight, animated);
    }

    @Override
    public void onTextResult(String launchURL) {
        IDeepLinkComponentAPI mgr = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (mgr != null) {
            // The return value is ignored; the facts close without animation whatever the result.
            mgr.canHandleUrl(getContext(), launchURL);
        }
        closeFunFacts(false);
    }

    public void setMenu(MenusLiveModel menuLiveModel) {
        menuModel = menuLiveModel;
    }

    public void setHeaderListener(HeaderLayoutController headerListener) {
        this.headerListener = headerListener;
    }

    public void setQuickLinksListener(QuickLinkListener quickLinksManager) {
        this.quickLinksManager = quickLinksManager;
    }

    public void setSearchBarListener(MyChartWebActions listener) {
        searchBarListener = listener;
    }

    public void setEpicLogoAltTextForFunFacts(boolean isHeaderAppears) {
        // When the header is visible the standard logo description is used; otherwise the
        // description for the spin action.
        if (isHeaderAppears) {
            epicLogo.setContentDescription(getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo));
        } else {
            epicLogo.setContentDescription(getContext().getResources().getString(R.string.wp_header_accessibility_mychart_epic_logo_spin));
        }
    }

    /**
     * Shows or hides the logos, the menu button, the search containers, the proxy switcher, the
     * welcome text and the background, then re-anchors the brand logo.
     */
    public void setHeaderContentHidden(boolean isHidden, boolean isAnimated) {
        View[] views = {menuButton, wideSearchBarContainer, epicLogo, proxySwitcher, welcomeMessageHolder, backgroundView};
        // Without animation, visibility is set at once and the controller is told the new top bar
        // height.
        if(!isAnimated) {
            for(View v : views) {
                v.setVisibility(isHidden ? INVISIBLE : VISIBLE);
            }
            searchBarContainer.setVisibility(!isHidden && searchBarInBottomRow ? VISIBLE : GONE);
            if(headerListener != null) headerListener.setSelectedIndex(getTopBarHeight());
        } else {
            if(headerListener != null) {
                // The controller's header is made clickable for the length of the fade and set
                // back to not clickable when it ends.
                headerListener.setHeaderClickable(true);
            }

            float alphaFrom = isHidden ? 1f : 0f;
            float alphaTo = isHidden ? 0f : 1f;
            ArrayList<Animator> fadeAnimations = new ArrayList<>();

            // Each view starts visible at the start alpha so both fade directions can be seen; the
            // final visibility is applied when the set ends.
            for(View v : views) {
                v.setVisibility(VISIBLE);
                v.setAlpha(alphaFrom);
                fadeAnimations.add(ObjectAnimator.ofFloat(v, "alpha", alphaFrom, alphaTo));
            }

            // The bottom-row container joins the fade only when the bar lives in that row.
            if(searchBarInBottomRow) {
                searchBarContainer.setVisibility(VISIBLE);
                searchBarContainer.setAlpha(alphaFrom);
                fadeAnimations.add(ObjectAnimator.ofFloat(searchBarContainer, "alpha", alphaFrom, alphaTo));
            }

            // The height is reported both before the fade and again at its end.
            if(headerListener != null) {
                headerListener.setSelectedIndex(getTopBarHeight());
            }

            AnimatorSet collapseAnimations = new AnimatorSet();
            collapseAnimations.playTogether(fadeAnimations);
            collapseAnimations.setDuration(500);
            collapseAnimations.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for(View v : views) {
                        v.setVisibility(isHidden ? INVISIBLE : VISIBLE);
                    }
                    searchBarContainer.setVisibility(!isHidden && searchBarInBottomRow ? VISIBLE : GONE);
                    if(headerListener != null) headerListener.setSelectedIndex(getTopBarHeight());
                    if(headerListener != null) {
                        headerListener.setHeaderClickable(false);
                    }
                }
            });
            collapseAnimations.start();
        }

        // Hidden: the logo is constrained to both parent edges, which centres it. Shown: END is
        // cleared, and START goes to the parent start when a search bar exists or after the menu
        // spacer otherwise.
        ConstraintSet set = new ConstraintSet();
        set.clone(topBar);
        set.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
        set.clear(R.id.wp_actionbar_logo, ConstraintSet.END);
        if(isHidden) {
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            if(searchBar != null) {
                set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, R.id.wp_menu_spacer, ConstraintSet.END);
            }
        }
        // The delayed transition records current positions first, so the constraint change
        // animates over 300 ms.
        if(isAnimated) {
            AutoTransition arrowTransition = new AutoTransition();
            arrowTransition.setDuration(300);
            arrowTransition.setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(topBar, arrowTransition);
        }
        set.applyTo(topBar);
    }

    public void setWindowInsets(WindowInsetsCompat insets) {
        // Side insets come from the system bars and display cutouts. The welcome holder keeps its
        // top padding and loses its bottom padding. The top bar gets 8 dp on every side plus the
        // side insets, for example 16 px per side at density 2 with no inset.
        androidx.core.graphics.Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        welcomeMessageHolder.setPadding(barInsets.left, welcomeMessageHolder.getPaddingTop(), barInsets.right, 0);
        int addedMargin = (int) UiUtil.dpToPixels(getContext(), 8f);
        topBar.setPadding(barInsets.left + addedMargin, addedMargin, barInsets.right + addedMargin,  addedMargin);
        if(headerListener != null) {
            headerListener.setMargins(barInsets.left, 0, barInsets.right,  barInsets.bottom);
        }
    }

    /**
     * The menu is closed first, then fun facts; returns false when neither is open, leaving the
     * back press to the caller.
     */
    public boolean handleBackPress() {
        if (menuView != null) {
            closeMenu(null, true);
            return true;
        } else if (funFactsView != null) {
            closeFunFacts(true);
            return true;
        }
        return false;
    }

    @Override
    public void onPersonSelected(IPEPerson person) {
        if(headerListener != null  && headerListener.isHeaderOpen())
        {
            return;
        }
        // check if the user still has access to the selected person
        boolean isPersonAccessible = true;

        // Unlike finishClosingMenu, a missing userContext or person list counts as accessible
        // here; only a list without the person rejects the selection.
        if (userContext != null) {
            List<IPEPerson> people = userContext.getPersonList();
            if (people != null) {
                isPersonAccessible = false;
                String personSelectedId = person.getIdentifier();
                for (IPEPerson peep : people) {
                    if (peep.getIdentifier().equals(personSelectedId)) {
                        isPersonAccessible = true;
                        break;
                    }
                }
            }
        }

        if (!isPersonAccessible) {
            Toast.makeText(getContext(), getContext().getString(R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()), Toast.LENGTH_SHORT).show();
            return;
        }

        if (person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            String message = getResources().getString(R.string.wp_home_remote_proxies_connection_error, person.getNickname());
            Toast myToast = ToastUtil.makeToast(HeaderView.this.getContext(), message, Toast.LENGTH_SHORT);
            myToast.show();
            return;
        }

        // Computed before currentPerson is overwritten; it decides whether the header expands
        // after the switch.
        final boolean personChanged = !person.equals(currentPerson);
        currentPerson = person;
        setPersonName(currentPerson);
        // The controller and the welcome text update at once, while the image and buttons wait for
        // PersonSwitchAnimationListener.
        headerListener.onPersonSelected(person);
        updateWelcomeMessage(currentPerson);

        // If the person has switched, perform an animation before triggering updatePerson action. This prevents the
        // person image and menu icon from updating to the new person before the animation is performed.
        closeMenu(new PersonSwitchAnimationListener(this, person, personChanged), true);
    }

}
