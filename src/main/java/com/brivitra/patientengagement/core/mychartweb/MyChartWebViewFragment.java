/*
 * Hosts a WebView that shows web content either straight from a direct URL or after a session and
 * login-token exchange driven by MyChartWebArgs, with a MyChartWebViewFragmentManager deciding
 * loading, errors, deep links and unloading. onCreate restores saved state, then arguments, then
 * registers receivers. onCreateView either asks the manager to prepare and starts the session
 * check, or loads the direct URL. The session path runs startSessionCheck, checkWebSession, then
 * the URL or login-token service, and ends in loadUrl, which classifies the destination and
 * dispatches it. Closing goes through the page's close handler or onLogout,
 * manager.onBeforeUnload, ensureWebSession and closeHost; onDetach then clears cookies or syncs
 * the session.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IComponentHostPopup;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.broadcast.WebViewReloadBroadcastReceiver;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager;
import com.brivitra.patientengagement.core.webview.WebViewGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class MyChartWebViewFragment extends Fragment
        implements IComponentFragment, MyChartWebViewClient.Client, MyChartJavascriptInterface.Listener,
        ExternalJumpDialogFragment.Listener, FileUtil.FileChooserTypeSelectionListener, WebActivityListener,
        IRemoteOrganizationSupport {

    private static final String[] HANDLED_EPIC_LINKS = {
            "epichttp://medicalhistory",
            "epichttp://coveragedetails",
            "epichttp://insurance/coveragecard",
            "epichttp://insurance",
            "epichttp://app/implants",
            "epichttp://accountmanagement/sharemyrecord",
            "epichttp://continuingcare/viewlist",
            "epichttp://recordaccessed",
            "epichttp://authentication/oauth/review",
            "epichttp://app/immunization-details",
            "epichttp://growthcharts",
            "epichttp://app/community-resources",
            "epichttp://dayataglance",
            "epichttp://app/goals",
    };

    /**
     * The private preferences file and the boolean key that store the "always launch" choice. Only
     * the neutral button of showBrowserChoice writes that key.
     */
    private static final String PREFERENCES_NAME = "MyChartWebViewFragment.Preferences";
    private static final String PREFERENCES_KEY_ALWAYS_LAUNCH = "MyChartWebViewFragment.Preferences_Always_Launch";

    /**
     * Keys for the argument Bundle and the saved-state Bundle. KEY_GENERIC_LINK is read in this
     * class but never written by it.
     */
    private static final String KEY_MANAGER_CLASS = "MyChartWebViewFragment.KEY_MANAGER_CLASS";
    private static final String KEY_MANAGER_ARGS = "MyChartWebViewFragment.KEY_MANAGER_ARGS";
    private static final String KEY_WEBVIEW_ARGS = "MyChartWebViewFragment.KEY_WEBVIEW_ARGS";
    private static final String KEY_DIRECTURL_ARGS = "MyChartWebViewFragment.KEY_DIRECTURL_ARGS";
    private static final String KEY_HIDE_BUTTON = "MyChartWebViewFragment.KEY_HIDE_BUTTON";
    private static final String KEY_CLOSE_ON_RESUME = "KEY_CLOSE_ON_RESUME";
    private static final String KEY_GENERIC_LINK = "KEY_GENERIC_LINK";

    private static final String KEY_TITLE =
            "MyChartWebViewFragment.KEY_TITLE";
    private static final String KEY_BUTTON_STYLE =
            "MyChartWebViewFragment.KEY_BUTTON_STYLE";

    private static final String KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED =
            "MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED";

    private static final String KEY_SHOULD_REFRESH_WEBVIEWS =
            "MyChartWebViewFragment.KEY_SHOULD_REFRESH_WEBVIEWS";

    /**
     * Each constant has an integer code that is stored in the arguments under KEY_BUTTON_STYLE.
     * getButtonStyle turns the code back into a constant.
     */
    public enum ButtonStyle {
        NONE(0),
        CLOSE(1),
        FINISH_LATER(2);

        /** The classic style of the component APIs' web views: the close button. */
        public static final ButtonStyle CLASSIC = CLOSE;

        private final int _value;

        ButtonStyle(int value) {
            _value = value;
        }

        static ButtonStyle fromCode(int value) {
            return fromValue(value);
        }

        /**
         * Maps 0 to NONE, 1 to CLOSE and 2 to FINISH_LATER. Any other code gives null.
         */
        private static ButtonStyle fromValue(int value) {
            return value != 0 ? value != 1 ? value != 2 ? null : FINISH_LATER : CLOSE : NONE;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Receives every lifecycle, loading and error callback. restoreArguments rebuilds it by
     * reflection from the stored class, so a manager class needs a public no-argument constructor,
     * and it must keep its state in toBundle or that state is lost.
     */
    @Nullable
    protected MyChartWebViewFragmentManager m_manager;
    @Nullable
    private MyChartWebArgs m_webArgs;
    @Nullable
    private DirectUrlArgs m_directUrlArgs;
    @Nullable
    protected WebView m_webView;
    @Nullable
    private MyChartWebViewClient m_webViewClient;
    @Nullable
    private MyChartWebChromeClient m_chromeClient;
    @Nullable
    protected MyChartJavascriptInterface m_javascriptInterface;
    @Nullable
    protected CoreWebViewDownloadManager m_downloadManager;
    @Nullable
    private View m_loadingView;
    @Nullable
    private LinearLayout m_orgInfoView;
    @Nullable
    private ImageView m_orgIconView;
    @Nullable
    private TextView m_orgNameView;
    /**
     * Starts as an empty placeholder so it is never null before refreshOrganizationInfo or a
     * login-token response replaces it.
     */
    private PEOrganizationInfo m_organizationInfo = new PEOrganizationInfo("", "", "", 0, false);
    /**
     * The last URL given to loadUrl. clearCookies uses it to build the cookie base URL,
     * loadExitPath uses it for the exit URL, and the load methods use it as the target.
     */
    @Nullable
    private String m_currentUrl;
    /**
     * Copied from the arguments. onLogout uses it to decide whether to refresh alerts and the home
     * page feed.
     */
    private boolean m_refreshAlertsOnLoad;
    private boolean m_refreshWebViewsOnLoad;
    /**
     * Controls whether onCreateOptionsMenu adds the print item. Only setPrintable changes it.
     */
    private boolean m_printEnabled;
    private boolean m_hideButton;
    private boolean m_closeOnResume;
    /**
     * Set by onLogout. After that, onError reports nothing and the print menu item does nothing.
     */
    private boolean m_loadRequested;
    /**
     * True while a session URL from the URL service is loading. onLoginFallback then retries with
     * a login token instead of reporting a page error.
     */
    private boolean m_sessionPending;
    /**
     * Cleared each time loadMyChartUrl starts a load. The close paths check it before they close
     * the host.
     */
    private boolean m_pageErrored;
    /**
     * Turns true once any page other than about:blank finishes loading. onDetach uses it to choose
     * between synchronizing the session context and ending the session.
     */
    private boolean m_hasLoadedPage;
    /**
     * Set through setDownloadingBlob and read through isSuppressed.
     */
    private boolean m_suppressed = false;
    private boolean m_sessionCleanupSkipped = false;
    @Nullable
    private MenuItem m_menuItem;
    /**
     * Query parameters from the launching intent. For each name only the first value is kept, and
     * the h2g_org_id entry overrides the organization shown.
     */
    @NonNull
    private Map<String, String> m_queryParameters = new HashMap<>();

    protected boolean m_pendingLoad = false;
    /**
     * Set when a PDF is opened before the web view has loaded any URL.
     */
    protected boolean m_pdfPending = false;

    /**
     * Always registered for its own filter. It is attached to the web view only when the manager
     * supports reload broadcasts.
     */
    private final WebViewReloadBroadcastReceiver m_reloadReceiver = new WebViewReloadBroadcastReceiver();

    /**
     * listener for broadcasts
     */
    private final BroadcastReceiver m_broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyChartWebViewFragment.this.m_manager != null && intent != null) {
                MyChartWebViewFragment.this.m_manager.onBroadcastReceived(MyChartWebViewFragment.this, intent.getAction());
            }
        }
    };

    /**
     * Notified when an asynchronous action has completed.
     */
    public interface OnAsyncActionCompleteListener<T> {
        void onComplete(T result);
    }

    /**
     * The condition reads as (stored preference is true) OR (touch exploration is off). So the
     * dialog appears only when touch exploration is on and "always launch" has not been chosen.
     * Otherwise the yes listener runs at once with a null dialog and button 0, and the dismiss
     * listener is never called. A null context does nothing at all.
     */
    public static void showBrowserChoice(@Nullable Context context,
                                         @NonNull DialogInterface.OnClickListener onClickListenerYes,
                                         @NonNull DialogInterface.OnClickListener onClickListenerNo,
                                         @NonNull DialogInterface.OnDismissListener onDismissListener) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(PREFERENCES_KEY_ALWAYS_LAUNCH) && preferences.getBoolean(PREFERENCES_KEY_ALWAYS_LAUNCH, false) ||
                !AccessibilityUtil.isTouchExplorationEnabled(context)) {

            onClickListenerYes.onClick(null, 0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_mychart_feature_to_browser_title)
                    .setMessage(R.string.wp_mychart_feature_to_browser_message)
                    .setPositiveButton(R.string.wp_mychart_feature_to_browser_yes, onClickListenerYes);
            // Saves the preference synchronously with commit before running the yes action, so the
            // next call skips the dialog.
            builder.setNeutralButton(R.string.wp_mychart_feature_to_browser_yes_always, (dialogInterface, i) -> {
                SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
                editor.putBoolean(PREFERENCES_KEY_ALWAYS_LAUNCH, true);
                editor.commit();
                onClickListenerYes.onClick(dialogInterface, i);
            });
            builder.setNegativeButton(R.string.wp_mychart_feature_to_browser_no, onClickListenerNo);
            builder.setOnDismissListener(onDismissListener);
            builder.show();
        }
    }

    /**
     * A direct-URL instance with a default manager, no title and a close button.
     */
    public static MyChartWebViewFragment newInstance(@NonNull DirectUrlArgs directUrlArgs) {
        return newDirectUrlInstance(directUrlArgs, null, null, ButtonStyle.CLOSE);
    }

    /**
     * The manager is kept in the field for immediate use. It is also stored as a class plus a
     * bundle in the arguments, so a recreated fragment can rebuild it.
     */
    public static MyChartWebViewFragment newDirectUrlInstance(@NonNull DirectUrlArgs directUrlArgs,
                                                              @Nullable MyChartWebViewFragmentManager manager,
                                                              @Nullable String title,
                                                              @NonNull ButtonStyle buttonStyle) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DIRECTURL_ARGS, directUrlArgs);
        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        putArguments(args, manager, title, buttonStyle, false, false);
        fragment.setArguments(args);
        fragment.m_manager = manager;
        return fragment;
    }

    /**
     * Writes the manager class, the manager bundle, the title, the button-style code and both
     * refresh flags into args. restoreArguments reads the same keys.
     */
    protected static void putArguments(@NonNull Bundle args,
                                       @NonNull MyChartWebViewFragmentManager manager,
                                       @Nullable String title,
                                       @NonNull ButtonStyle buttonStyle,
                                       boolean shouldRefreshAlertsAndHomepageFeed,
                                       boolean shouldRefreshWebViews) {
        args.putSerializable(KEY_MANAGER_CLASS, manager.getClass());
        args.putBundle(KEY_MANAGER_ARGS, manager.toBundle());
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_BUTTON_STYLE, buttonStyle.getValue());
        args.putBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, shouldRefreshAlertsAndHomepageFeed);
        args.putBoolean(KEY_SHOULD_REFRESH_WEBVIEWS, shouldRefreshWebViews);
    }

    public static MyChartWebViewFragment newInstance(MyChartWebArgs webArgs,
                                                     MyChartWebViewFragmentManager manager,
                                                     String title,
                                                     @NonNull ButtonStyle buttonStyle) {
        return newInstanceWithOptions(webArgs, manager, title, buttonStyle, false);
    }

    /**
     * Returns MyChart web view fragment with dynamic options.
     * @param webArgs arguments used for loading the url info
     * @param manager handles callbacks
     * @param title title of the web view
     * @param buttonStyle style of the button
     * @param shouldRefreshAlertsAndHomepageFeed whether alerts and the home page feed should be refreshed. Ignored if a handled generic link is passed in as an argument.
     */
    public static MyChartWebViewFragment newInstanceWithOptions(MyChartWebArgs webArgs,
                                                     MyChartWebViewFragmentManager manager,
                                                     String title,
                                                     @NonNull ButtonStyle buttonStyle,
                                                     boolean shouldRefreshAlertsAndHomepageFeed) {

        // Delegates with shouldRefreshWebViews set to false.
        return newInstanceWithFlags(webArgs, manager, title, buttonStyle, shouldRefreshAlertsAndHomepageFeed, false);
    }

    /**
     * Stores the web args in the arguments and uses a default manager when none is given. That
     * keeps m_manager non-null for later calls that do not check it.
     */
    public static MyChartWebViewFragment newInstanceWithFlags(MyChartWebArgs webArgs,
                                                          MyChartWebViewFragmentManager manager,
                                                          String title,
                                                          @NonNull ButtonStyle buttonStyle,
                                                          boolean shouldRefreshAlertsAndHomepageFeed,
                                                          boolean shouldRefreshWebViews) {

        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_WEBVIEW_ARGS, webArgs);
        if (manager == null) {
            manager = new MyChartWebViewFragmentManager();
        }
        putArguments(args, manager, title, buttonStyle, shouldRefreshAlertsAndHomepageFeed, shouldRefreshWebViews);
        fragment.setArguments(args);
        fragment.m_manager = manager;
        return fragment;
    }

    /**
     * Returns NONE when there are no arguments. A missing key reads as 0, which also maps to NONE.
     */
    private ButtonStyle getButtonStyle() {
        if (getArguments() == null) {
            return ButtonStyle.NONE;
        }
        return ButtonStyle.fromCode(getArguments().getInt(KEY_BUTTON_STYLE));
    }

    /**
     * Runs after restoreState. Each time KEY_MANAGER_CLASS is present it replaces the manager set
     * by the factory with a new instance restored from KEY_MANAGER_ARGS. If that instantiation
     * fails, the exception is printed and the default manager is used below.
     */
    private void restoreArguments() {
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_MANAGER_CLASS)) {
                Class<?> managerClass = (Class<?>) getArguments().getSerializable(KEY_MANAGER_CLASS);
                if (managerClass != null) {
                    try {
                        m_manager = (MyChartWebViewFragmentManager) managerClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (m_manager != null && getArguments().containsKey(KEY_MANAGER_ARGS)) {
                        m_manager.restoreArguments(getArguments().getBundle(KEY_MANAGER_ARGS));
                    }
                }
            }
            // Web args restored from saved state take priority over the ones in the arguments.
            if (m_webArgs == null) {
                m_webArgs = getArguments().getParcelable(KEY_WEBVIEW_ARGS);
            }
            // The generic link is added to the web args as a parameter named "epichttp".
            if (getArguments().containsKey(KEY_GENERIC_LINK) && m_webArgs != null) {
                m_webArgs.addParameter(new Parameter("epichttp", getArguments().getString(KEY_GENERIC_LINK)));
            }
            m_directUrlArgs = getArguments().getParcelable(KEY_DIRECTURL_ARGS);
            // The alerts refresh is requested only when it is asked for and the generic link is
            // not one of HANDLED_EPIC_LINKS.
            m_refreshAlertsOnLoad = getArguments().getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED) && !isGenericLinkHandled(getArguments());

            m_refreshWebViewsOnLoad = getArguments().getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);

            setTitle(getArguments().getString(KEY_TITLE));
        }
        // Guarantees a manager. Much of the code below calls m_manager without a null check.
        if (m_manager == null) {
            m_manager = new MyChartWebViewFragmentManager();
        }
        if (getComponentHost() != null && m_manager != null) {
            getComponentHost().applyHostConfiguration(m_manager.getHostConfiguration());
        }

        // Must run after the manager fallback, because refreshOrganizationInfo calls
        // m_manager.ignoresH2GOrgId(). At this point m_queryParameters is still empty, because
        // registerReceivers merges the intent parameters later.
        refreshOrganizationInfo();
    }

    /**
     * Restores the fields written by onSaveInstanceState. restoreArguments runs next and sets both
     * refresh flags again from the arguments, so their final values come from the arguments.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            m_webArgs = savedInstanceState.getParcelable(KEY_WEBVIEW_ARGS);
            m_hideButton = savedInstanceState.getBoolean(KEY_HIDE_BUTTON);
            m_closeOnResume = savedInstanceState.getBoolean(KEY_CLOSE_ON_RESUME, false);
            m_refreshAlertsOnLoad = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED, false);
            m_refreshWebViewsOnLoad = savedInstanceState.getBoolean(KEY_SHOULD_REFRESH_WEBVIEWS);
        } else {
            m_hideButton = false;
        }
    }

    /**
     * Starts from the web args' organization. An h2g_org_id query parameter then replaces it with
     * one built from the h2g_org_id, remoteOrgName, remoteOrgLogoUrl and isPayviderPayer
     * parameters. A missing isPayviderPayer parses as false.
     */
    private void refreshOrganizationInfo() {
        if (m_webArgs != null) {
            m_organizationInfo = m_webArgs.getOrganizationInfo();
        }
        // A Happy Together organization passed in the query parameters takes precedence
        if (!m_manager.ignoresH2GOrgId() && !StringUtils.isNullOrEmpty(m_queryParameters.get("h2g_org_id"))) {
            m_organizationInfo = new PEOrganizationInfo(m_queryParameters.get("h2g_org_id"),
                    m_queryParameters.get("remoteOrgName"), m_queryParameters.get("remoteOrgLogoUrl"), 0, true,
                    Boolean.parseBoolean(m_queryParameters.get("isPayviderPayer")));
        } else {
            // Keeps the field non-null when the web args returned no organization.
            m_organizationInfo = m_organizationInfo == null ? new PEOrganizationInfo("", "", "", 0, false) : m_organizationInfo;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state must be read before the arguments, because restoreArguments only reads web
        // args from the arguments when restoreState left m_webArgs null.
        restoreState(savedInstanceState);
        restoreArguments();

        // Receivers need an activity. Registering also merges the activity intent's query
        // parameters, which can change the organization info.
        Optional.ofNullable(getActivity()).ifPresent(activity -> registerReceivers(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_webview_fragment, container, false);

        m_webView = view.findViewById(R.id.wp_mychart_webview);

        // Sets up downloads for this web view before the manager hooks below use it.
        MyChartWebViewFragmentKt.initializeDownloadManager(this, requireContext(), m_webView);

        if (m_manager != null) {
            if (m_manager.supportsReloadBroadcast()) {
                m_reloadReceiver.attachWebView(m_webView);
            }

            if (m_manager.disablesLayoutTransition()) {
                ((ViewGroup) view).setLayoutTransition(null);
            }
        }

        m_loadingView = view.findViewById(R.id.wp_mychart_loading);
        // The loading overlay consumes every touch, so the web page underneath cannot be used
        // while it is visible.
        m_loadingView.setOnTouchListener((v, event) -> true);

        m_orgInfoView = view.findViewById(R.id.wp_mychart_orgInfoView);
        m_orgIconView = view.findViewById(R.id.wp_mychart_orgIcon);
        m_orgNameView = view.findViewById(R.id.wp_mychart_orgName);

        // The options menu is only needed for a close or finish-later button. setPrintable turns
        // it on later for printing.
        if (getButtonStyle() != ButtonStyle.NONE) {
            setHasOptionsMenu(true);
        }

        // When m_closeOnResume was restored as true, nothing is loaded, because onResume will
        // close this component.
        if (!m_closeOnResume) {
            initWebView();
            if (m_webArgs != null) {
                // With web args, the session check starts only after the manager reports that
                // preparation is done. A direct URL loads at once as a GET request with no post
                // data.
                m_manager.prepareFragment(this, ready -> startSessionCheck());
            } else if (m_directUrlArgs != null) {
                loadUrl(m_directUrlArgs.getUrl(), m_directUrlArgs.getAllowedUrls(), false, null);
            }
        }

        m_manager.onFragmentCreated(this);

        // A one-time layout listener. It removes itself at the first layout and then adds a scroll
        // listener that hides the host's progress indicator once the page has scrolled down.
        if(m_webView != null) {
            m_webView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        private void updateProgressVisibility() {
                            if (getComponentHost() == null) {
                                return;
                            }
                            if (m_webView.getScrollY() > 0) {
                                getComponentHost().setProgressVisible(false);
                            }
                        }

                        @Override
                        public void onGlobalLayout() {

                            if (m_webView == null) {
                                return;
                            }

                            ViewTreeObserver observer = m_webView.getViewTreeObserver();

                            observer.removeOnGlobalLayoutListener(this);

                            observer.addOnScrollChangedListener(() -> updateProgressVisibility());
                        }
                    });
        }
        return view;
    }

    /**
     * Does nothing without an activity or web view. In that case m_webViewClient stays null and
     * loadUrl then skips loading.
     */
    private void initWebView() {
        if (getActivity() == null || m_webView == null) {
            return;
        }

        m_chromeClient = new MyChartWebChromeClient(this);
        m_webView.setWebChromeClient(m_chromeClient);

        m_webViewClient = new MyChartWebViewClient(this);
        m_webView.setWebViewClient(m_webViewClient);

        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The JavaScript bridge, exposed to page script as "Android", is added only in web-args
        // mode and only once. setWebArgs adds it later if it was skipped here.
        if (m_webArgs != null && getContext() != null && m_javascriptInterface == null) {
            m_javascriptInterface = new MyChartJavascriptInterface(getActivity(), m_webView, this);
            m_webView.addJavascriptInterface(m_javascriptInterface, "Android");
        }

        // Direct-URL mode sets the client's allowed URLs and host from the arguments up front,
        // because no session response will supply them.
        if (m_directUrlArgs != null) {
            // Callers may give no allowed URLs (as loadUrl allows); the host below still applies.
            if (m_directUrlArgs.getAllowedUrls() != null) {
                m_webViewClient.setAllowedUrls(m_directUrlArgs.getAllowedUrls());
            }
            if (m_directUrlArgs.getHost() != null) {
                m_webViewClient.setHost(m_directUrlArgs.getHost());
            }
        }

        updateOrgInfoView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // only enable if running in debug mode
        boolean isDebug = context != null && ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Cleans up the web session first. When the direct-URL feature is unavailable, cookies are
     * expired. Otherwise, unless cleanup was skipped, a loaded page leads to a sync of the session
     * context and an unloaded one ends the session. Then the manager is told, the client timer is
     * cancelled, receivers are unregistered and the web view is destroyed.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (m_webArgs != null) {
            Context context = getContext();
            if (!WebSessionManager.isDirectUrlFeatureAvailable(m_webArgs.getUserContext())) {
                clearCookies();
            } else if (!m_sessionCleanupSkipped && context != null) {
                if (m_hasLoadedPage) {
                    WebSessionManager.synchronizeSessionContext(context, m_webArgs.getUserContext(), m_webArgs.getPatientContext(), m_webArgs.getEncounterContext());
                } else {
                    WebSessionManager.endSession(context);
                }
            }
        }
        m_manager.onDetach(this);
        if (null != m_webViewClient) {
            m_webViewClient.cancelTimer();
            m_webViewClient = null;
        }
        Optional.ofNullable(getContext()).ifPresent(context -> unregisterReceivers(context));
        if (m_webView != null) {
            m_webView.destroy();
        }
        m_webView = null;
    }

    /**
     * Expires every cookie of the current site that is not on the allow list.
     */
    private void clearCookies() {
        if (StringUtils.isNullOrEmpty(m_currentUrl)) {
            return;
        }
        Uri uri = Uri.parse(m_currentUrl);
        String baseUrl = uri.getScheme() + "://" + uri.getHost();
        if (StringUtils.isNullOrEmpty(baseUrl)) {
            return;
        }
        Set<String> allowedCookies = CookieAllowListManager.getInstance().getAllowedCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(baseUrl);
        if (!StringUtils.isNullOrEmpty(cookies)) {
            // Splits the header into name=value pairs. Only the text before the first "=" is used
            // as the name. A pair with no value, such as "flag=", splits to one part and is
            // skipped. For "SID=1; theme=dark", the names SID and theme are checked against the
            // allow list.
            String[] cookieList = cookies.split(";");
            for (String cookie : cookieList) {
                String[] parts = cookie.split("=");
                if (parts.length > 1) {
                    String name = parts[0].trim();
                    if (!allowedCookies.contains(name)) {
                        // Sets the cookie again with an empty value and an expires attribute,
                        // which makes the cookie store drop it.
                        cookieManager.setCookie(baseUrl, name + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                    }
                }
            }
            // Writes the changes to persistent storage right away.
            cookieManager.flush();
        }
    }

    /**
     * Registers the reload receiver, and the manager's receiver when the manager has actions. It
     * then merges the query parameters from the activity intent.
     */
    private void registerReceivers(@NonNull FragmentActivity activity) {
        BroadcastManager.registerReceiver(activity, m_reloadReceiver, WebViewReloadBroadcastReceiver.getIntentFilter());

        List<?> syncIntentActionList = m_manager.getBroadcastActions();
        if (syncIntentActionList != null && !syncIntentActionList.isEmpty()) {
            IntentFilter intentFilter = BroadcastGlobalsKt.createIntentFilter(m_manager.getBroadcastActions());
            BroadcastManager.registerReceiver(activity, m_broadcastReceiver, intentFilter);
        }

        Optional.ofNullable(activity.getIntent())
                .map(MyChartWebViewFragment::getQueryParameters)
                .ifPresent(params -> mergeParameters(params));
    }

    @Nullable
    private static ArrayList<Parameter> getQueryParameters(@NonNull Intent intent) {
        // Reads the "queryparameters" extra as a list of Parameter, or null when it is absent.
        return IntentCompat.getParcelableArrayListExtra(intent, "queryparameters", Parameter.class);
    }

    /**
     * Skips h2g_org_id when the manager ignores it. Otherwise a name keeps the first value it was
     * given. For example, a=1 followed by a=2 stores 1, and a value stored by an earlier merge is
     * not replaced. A null list leaves the organization info unchanged.
     */
    private void mergeParameters(@Nullable List<Parameter> parameters) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (Objects.equals(parameter.getName(), "h2g_org_id") && m_manager.ignoresH2GOrgId()) {
                    continue;
                }
                // the first value for a name wins
                m_queryParameters.merge(parameter.getName(), parameter.getValue(), (oldValue, newValue) -> oldValue);
            }
            refreshOrganizationInfo();
        }
    }

    @Override
    public void onDestroy() {
        if (m_webView != null) {
            m_webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (m_manager != null) {
            m_manager.onFragmentStarted(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (m_manager != null) {
            m_manager.onFragmentStopped(this);
        }
    }

    /**
     * m_closeOnResume is set when the user was sent to the browser. Coming back then prepares the
     * home page and closes this component instead of showing the old page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (m_webView != null) {
            m_webView.onResume();
        }
        m_manager.onFragmentResumed(this);

        if (m_closeOnResume && m_webArgs != null) {
            Context context = getContext();
            IHomePageComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

            if (api != null && context != null) {
                api.prepareHomePage(context);
            }

            if (getComponentHost() != null) {
                getComponentHost().closeComponent(getId());
            }
        }
    }

    /**
     * Mirrors registerReceivers. The manager receiver is unregistered only under the same
     * non-empty action-list condition used to register it.
     */
    private void unregisterReceivers(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, m_reloadReceiver);

        List<?> syncIntentActionList = m_manager.getBroadcastActions();
        if (syncIntentActionList != null && !syncIntentActionList.isEmpty()) {
            BroadcastManager.unregisterReceiver(context, m_broadcastReceiver);
        }
    }

    /**
     * When the activity is finishing, loading about:blank stops the page. That page does not count
     * as loaded in onPageLoadFinished. Otherwise the web view is just paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        m_manager.onFragmentPaused(this);

        if (m_webView != null) {
            if (getActivity() != null && getActivity().isFinishing()) {
                m_webView.loadUrl("about:blank");
            } else {
                m_webView.onPause();
            }
        }
    }

    /**
     * Saves only the web args, the hidden-button flag and the close-on-resume flag. Everything
     * else is rebuilt from the arguments.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_WEBVIEW_ARGS, m_webArgs);
        outState.putBoolean(KEY_HIDE_BUTTON, m_hideButton);
        outState.putBoolean(KEY_CLOSE_ON_RESUME, m_closeOnResume);
    }

    /**
     * Uses the web args' user context when there is one, otherwise the direct-URL one. With
     * neither, the permission result is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UserContext userContext = null;
        if (m_directUrlArgs != null) {
            userContext = m_directUrlArgs.getUserContext();
        }
        if (m_webArgs != null) {
            userContext = m_webArgs.getUserContext();
        }

        if (userContext == null) {
            return;
        }

        FileUtil.handleFragmentPermissionResult(requestCode, permissions, grantResults, this, userContext);
    }

    /**
     * onUserChoseType uses the FileChooserType value as the request code, so fromValue maps the
     * result back to that type. An unknown code or a result other than OK cancels the upload, so
     * the page's pending file chooser does not wait for ever.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (m_chromeClient == null) {
            return;
        }

        FileChooserType cameraType = FileChooserType.fromValue(requestCode);
        if (cameraType == null || resultCode != Activity.RESULT_OK) {
            m_chromeClient.cancelUpload();
            return;
        }
        m_chromeClient.onFileReceived(cameraType, data);
    }

    @Nullable
    public Set<String> getAllowedCookies() {
        return m_webViewClient != null ? m_webViewClient.getAllowedUrls() : null;
    }

    /**
     * Each item is inflated only when it is missing, so calling this again after
     * invalidateOptionsMenu does not add duplicates. The finish-later button starts hidden until
     * updateCloseButton asks the page whether finishing later is possible.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        if (m_printEnabled && menu.findItem(R.id.wp_mychartweb_print) == null) {
            inflater.inflate(R.menu.wp_mychart_print, menu);
        }

        switch (getButtonStyle()) {
            case CLOSE:
                if (menu.findItem(R.id.wp_mychartweb_close) == null) {
                    inflater.inflate(R.menu.wp_mychart_close, menu);
                }
                m_menuItem = menu.findItem(R.id.wp_mychartweb_close);
                m_hideButton = false;
                break;

            case FINISH_LATER:
                if (menu.findItem(R.id.wp_mychartweb_finishlater) == null) {
                    inflater.inflate(R.menu.wp_mychart_finishlater, menu);
                }
                m_menuItem = menu.findItem(R.id.wp_mychartweb_finishlater);
                m_hideButton = true;
                break;

            default:
                m_menuItem = null;
                break;
        }

        if (m_menuItem != null) {
            m_menuItem.setVisible(!m_hideButton);
        }

        UiUtil.tintMenuItems(getContext(), menu, ContextProvider.getCurrentTheme());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_mychartweb_finishlater) {
            onFinishLaterClicked();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_close) {
            onHostClosingOrReload();
            return true;
        } else if (item.getItemId() == R.id.wp_mychartweb_print) {
            // Printing is ignored once onLogout has started.
            if (!m_loadRequested) {
                printPage();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Last step of finish later. If the page can finish later, it is told to do so; otherwise the
     * normal logout and close path runs.
     */
    private void onNavigateBackResult(boolean result) {
        if (result) {
            m_javascriptInterface.finishLater();
        } else {
            onLogout();
        }
    }

    /**
     * If the page has a close handler it runs. Otherwise the page is asked whether it can finish
     * later, and the answer goes to onNavigateBackResult.
     */
    private void onFinishLaterResult(boolean result) {
        if (result) {
            m_javascriptInterface.runCloseHandler();
        } else {
            m_javascriptInterface.canFinishLater(this::onNavigateBackResult);
        }
    }

    /**
     * Handle the "Finish Later" navigation from the MyChart web content
     */
    private void onFinishLaterClicked() {
        if (m_webArgs == null) {
            // Without web arguments there is nothing to finish later, so just close our view.
            if (getComponentHost() != null) {
                getComponentHost().closeComponent(getId());
            }
            return;
        }

        if (m_javascriptInterface == null) {
            return;
        }

        // Starts the chain: hasCloseHandler, then onFinishLaterResult, then possibly
        // canFinishLater and onNavigateBackResult.
        m_javascriptInterface.hasCloseHandler(this::onFinishLaterResult);
    }

    /**
     * Runs the page's close handler when it has one, otherwise logs out and closes.
     */
    private void onCloseResult(boolean result) {
        if (result) {
            m_javascriptInterface.runCloseHandler();
        } else {
            onLogout();
        }
    }

    /**
     * Handle the Close navigation from the MyChart web content
     */
    protected void onHostClosingOrReload() {
        // Without the JavaScript bridge, as in direct-URL mode, close goes straight to onLogout.
        // Otherwise the page is first asked whether it has its own close handler.
        if (m_javascriptInterface == null) {
            onLogout();
        } else {
            m_javascriptInterface.hasCloseHandler(this::onCloseResult);
        }
    }

    /**
     * Printing needs a web view, an activity title and a non-empty brand name, or a print error is
     * shown. The web args title replaces the activity title when set. The job is sent only from a
     * CoreActivity, using its original base context; in any other activity nothing happens.
     */
    private void printPage() {
        Activity activity = getActivity();
        if (m_webView != null && activity != null && activity.getTitle() != null && !StringUtils.isNullOrEmpty(getBrandName())) {
            CharSequence title = activity.getTitle();
            if (m_webArgs != null && !StringUtils.isNullOrEmpty(m_webArgs.getTitle())) {
                title = m_webArgs.getTitle();
            }
            if (activity instanceof CoreActivity) {
                Context context = ((CoreActivity) activity).getOriginalBaseContext();
                if (context == null) {
                    return;
                }
                String jobName = getString(R.string.wp_webview_print_job_name, getBrandName(), title);

                PrintUtil.Companion.printWebView(context, m_webView, jobName);
            }

        } else {
            Context context = getContext();
            if (context != null) {
                PrintUtil.showPrintError(context);
            }
        }
    }

    /**
     * Returns the user's organization brand name, or "" when any part is missing. An empty value
     * blocks printing.
     */
    private String getBrandName() {
        return m_webArgs != null && m_webArgs.getUserContext().getOrganization() != null && !StringUtils.isNullOrEmpty(m_webArgs.getUserContext().getOrganization().getMyChartBrandName()) ? m_webArgs.getUserContext().getOrganization().getMyChartBrandName() : "";
    }

    @Override
    public void onRenderProcessCrashed(@NonNull WebView webView) {
        // Only a crash of this fragment's own web view triggers logout and the crash message; the
        // crashed view is not used again.
        if (webView != m_webView) {
            return;
        }

        onLogout();

        Context context = getContext();
        if (context != null) {
            WebViewGlobals.showGenericCrashToast(context);
        }
    }

    /**
     * Decides whether printing is offered. It is false for a direct URL without web args and false
     * when the application API is missing; otherwise it follows the API's printing setting.
     */
    private boolean isWebSessionAllowed() {
        if (m_webArgs == null && m_directUrlArgs != null) {
            return false;
        }
        IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api == null) {
            return false;
        }

        return api.isPrintingEnabled();
    }

    /**
     * Replaces the web args, adds the JavaScript bridge if the view already exists without one,
     * refreshes the organization banner and starts the session check.
     */
    public void setWebArgs(@NonNull MyChartWebArgs webArgs) {
        m_webArgs = webArgs;
        if (getActivity() != null && m_webView != null && m_javascriptInterface == null) {
            m_javascriptInterface = new MyChartJavascriptInterface(getActivity(), m_webView, this);
            m_webView.addJavascriptInterface(m_javascriptInterface, "Android");
        }

        updateOrgInfoView();
        startSessionCheck();
    }

    /**
     * Shows loading and then takes one of three paths. With no network, a dialog closes the
     * component on OK or dismiss. An external organization goes straight to a login token.
     * Otherwise it waits for WebSessionManager to call checkWebSession.
     */
    private void startSessionCheck() {
        if (m_webArgs == null || getContext() == null) {
            return;
        }

        m_manager.showLoading(this);

        if (!WebUtil.isNetworkAvailable(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.wp_generic_networkerrortitle)
                    .setMessage(R.string.wp_generic_networkerror)
                    .setPositiveButton(R.string.wp_generic_ok, this::onNetworkErrorOk)
                    .setOnDismissListener(this::onNetworkErrorDismissed);
            Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception badToken) {
                // show can throw when the window is gone. The dialog is then cancelled instead of
                // crashing.
                dialog.cancel();
            }
            return;
        }

        if (getOrganizationInfo() != null && getOrganizationInfo().isExternal()) {
            requestLoginToken();
            return;
        }

        WebSessionManager.addEventListenerWithReference(true, this::checkWebSession);
    }

    private void onNetworkErrorOk(DialogInterface dialog, int button) {
        ((Dialog) dialog).setOnDismissListener(null);
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
            m_manager.onLoadFailure(this);
        }
    }

    private void onNetworkErrorDismissed(DialogInterface dialog) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
            m_manager.onLoadFailure(this);
        }
    }

    /**
     * Uses the session URL service only when the session needs a refresh and the listener allows
     * an update. In every other case, including a missing service or a failed call, it falls back
     * to a login token.
     */
    private void checkWebSession(boolean canUpdate) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (WebSessionManager.needsSessionRefresh(m_webArgs.getUserContext(), m_webArgs.getPatientContext(), m_webArgs.getEncounterContext(), getOrganizationInfo().isExternal()) && canUpdate) {
            IWebService<GetMyChartUrlResponse> service = WebSessionWebServiceAPI.createMyChartUrlService(m_webArgs);
            if (service == null) {
                requestLoginToken();
                return;
            }

            service.setCompleteListener(this::onMyChartUrlReceived)
                    .setErrorListener(this::onWebServiceFailed)
                    .run();
        } else {
            requestLoginToken();
        }
    }

    /**
     * Marks the unload as requested, so later page errors are ignored. It refreshes the alerts and
     * web views if the arguments asked for it, then starts the unload chain on the UI thread.
     */
    @Override
    public void onLogout() {
        if (getActivity() == null) {
            return;
        }

        m_loadRequested = true;

        if (m_refreshAlertsOnLoad) {
            IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (api != null) {
                api.refreshAlertsAndHomePageFeed(getActivity());
            }
        }

        if (m_refreshWebViewsOnLoad) {
            Optional.ofNullable(getContext()).ifPresent(WebViewUtil::reloadWebViews);
        }

        getActivity().runOnUiThread(this::requestSession);
    }

    /**
     * Unload chain: manager.onBeforeUnload, then onSessionReady, then ensureWebSession, then
     * closeHost.
     */
    private void requestSession() {
        m_manager.onBeforeUnload(this, this::onSessionReady);
    }

    private void onSessionReady(Void result) {
        ensureWebSession(this::closeHost);
    }

    /**
     * With the direct-URL feature, or without the bridge, activity or web args, it completes at
     * once. Otherwise it asks the page for an exit path and loads it before completing.
     */
    private void ensureWebSession(OnAsyncActionCompleteListener<Void> listener) {
        if (m_webArgs != null && WebSessionManager.isDirectUrlFeatureAvailable(m_webArgs.getUserContext())) {
            listener.onComplete(null);
            return;
        }

        if (m_javascriptInterface != null && getActivity() != null && m_webArgs != null) {
            getActivity().runOnUiThread(() -> requestExitPath(listener));
        } else {
            listener.onComplete(null);
        }
    }

    private void requestExitPath(OnAsyncActionCompleteListener<Void> listener) {
        m_javascriptInterface.getExitPath(path -> loadExitPath(listener, path));
    }

    private void loadExitPath(OnAsyncActionCompleteListener<Void> listener, String path) {
        if (m_webView != null && !StringUtils.isNullOrEmpty(path) && !StringUtils.isNullOrEmpty(m_currentUrl)) {
            Uri uri = Uri.parse(m_currentUrl);
            m_webView.loadUrl(uri.getScheme() + "://" + uri.getHost() + path);
        }
        listener.onComplete(null);
    }

    protected void requestLoginToken() {
        loadLoginToken(false, false);
    }

    /**
     * firstAttempt and offerJump are passed to the token service and control the org-jump retries
     * in onLoginTokenReceived.
     */
    private void loadLoginToken(boolean firstAttempt, boolean offerJump) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The manager is told even when there are no web args, before that check returns.
        m_manager.onLoginTokenRequested(this);

        if (m_webArgs == null) {
            return;
        }

        m_manager.showLoading(this);

        // A token-based load is not a pending session, so a login redirect during it is reported
        // as a page error instead of retried.
        m_sessionPending = false;
        IWebService<GetLoginTokenResponse> service = WebSessionWebServiceAPI.createWebService(m_webArgs, getOrganizationInfo(), firstAttempt, offerJump);
        if (service == null) {
            return;
        }

        service.setCompleteListener(result -> onLoginTokenReceived(firstAttempt, offerJump, result))
                .setErrorListener(this::onLoginTokenFailed)
                .run();
    }

    /**
     * An empty URL or an error response falls back to the login-token path. A good URL loads as
     * GET with empty post data.
     */
    private void onMyChartUrlReceived(GetMyChartUrlResponse webSessionResponse) {
        m_manager.hideLoading(this);

        if (StringUtils.isNullOrEmpty(webSessionResponse.getUrl()) || webSessionResponse.hasError()) {
            requestLoginToken();
            return;
        }

        if (isWebSessionAllowed()) {
            setPrintable(true);
        }

        // Marks the load as a pending session, so a login redirect during it retries through
        // requestLoginToken.
        m_sessionPending = true;
        loadUrl(webSessionResponse.getUrl(), webSessionResponse.getAllowedUrls(), false, "");
    }

    private void onWebServiceFailed(WebServiceFailedException error) {
        requestLoginToken();
    }

    /**
     * Token failures go through onError, which is silent once an unload is under way.
     */
    private void onLoginTokenFailed(WebServiceFailedException e) {
        m_manager.hideLoading(this);
        onError();
    }

    private void closeHost(Void result) {
        if (getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    /**
     * When printing is allowed in web-args mode, it turns on the menu and may open the print
     * onboarding component unless the manager disables it. The menu is always rebuilt so the print
     * item appears or disappears.
     */
    private void setPrintable(boolean printable) {
        m_printEnabled = printable;
        if (m_printEnabled && m_webArgs != null) {
            setHasOptionsMenu(true);
            Fragment fragment = PrintUtil.Companion.getOnboardingFragment(requireContext(), m_webArgs.getUserContext());
            if (fragment != null && getComponentHost() != null && !m_manager.isPrintIntroDisabled()) {
                getComponentHost().launchComponent(fragment, NavigationType.NEW_WORKFLOW);
            }
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void onLoginTokenReceived(boolean firstAttempt, boolean offerJump, GetLoginTokenResponse response) {
        if (getContext() == null) {
            return;
        }

        // Records the site of the returned URL in the deep cache before anything else.
        WebViewDeepCache.addSiteFromJumpUrl(response.getUrl());

        boolean allowPrint = isWebSessionAllowed();
        // Takes the organization from the response but keeps the previous isDefault flag. For an
        // external organization, printing is turned off unless the response allows external
        // printing.
        if (response.getOrganizationInfo() != null) {
            boolean prevValue = m_organizationInfo.isDefault();
            m_organizationInfo = response.getOrganizationInfo();
            m_organizationInfo.setDefault(prevValue);
            updateOrgInfoView();
            if (m_organizationInfo != null && m_organizationInfo.isExternal() && !response.allowsExternalPrinting()) {
                allowPrint = false;
            }
        }

        // Org-jump retries. From requestLoginToken (false, false): an external organization
        // retries as (true, false), and that response goes to onDisallowedUrl. A non-external one
        // retries as (false, true), and its answer goes to onDisallowedUrl. A jump that needs POST
        // is not supported and closes the component with a toast.
        if (response.requiresOrgJump() && m_manager.allowsOrgJump()) {
            if (getOrganizationInfo() != null && getOrganizationInfo().isExternal() && !firstAttempt) {
                loadLoginToken(true, false);
                return;
            }

            m_manager.hideLoading(this);

            if (response.usePost()) {
                ToastUtil.makeText(getContext(), R.string.wp_webview_not_supported, Toast.LENGTH_SHORT).show();
                if (getComponentHost() != null) {
                    getComponentHost().closeComponent(getId());
                }
            } else if (getActivity() != null) {
                if (firstAttempt || offerJump) {
                    onDisallowedUrl(Uri.parse(response.getUrl()), response);
                } else {
                    loadLoginToken(false, true);
                }
            }

        } else {
            setPrintable(allowPrint);
            m_manager.hideLoading(this);
            loadUrl(response.getUrl(), response.getAllowedUrls(), response.usePost(), response.getPostData());
        }
    }

    /**
     * An empty or unparseable URL reports an error. Otherwise it records the URL, resets
     * m_hasLoadedPage, and in web-args mode sets the client host to the URL's host. A non-null
     * allowed list replaces the client's list. Without a client, nothing loads.
     */
    private void loadUrl(String url, List<String> allowedUrls, boolean usePost, String postData) {

        Uri uri;
        if (StringUtils.isNullOrEmpty(url) || (uri = Uri.parse(url)) == null) {
            onError();
            return;
        }
        m_currentUrl = url;
        m_hasLoadedPage = false;
        WebUtil.trackUri(uri);

        if (m_webViewClient != null) {
            if (uri.getHost() != null && m_webArgs != null) {
                m_webViewClient.setHost(uri.getHost());
            }
            if (allowedUrls != null) {
                m_webViewClient.setAllowedUrls(allowedUrls);
            }
            // The client's classification picks the handling. Site pages load in the web view,
            // epichttp links become deep links, and disallowed sites try an org jump. PDFs and
            // other apps go outside the web view, and login redirects restart the login flow.
            switch (m_webViewClient.classifyDestination(uri, getContext())) {
                case MyChartWebsite:
                    loadMyChartUrl(uri, true, usePost, postData);
                    break;

                case EpicHttp:
                    openEpicHttpUrl(uri);
                    break;

                case OtherAllowedWebsite:
                    loadMyChartUrl(uri, false, usePost, postData);
                    break;

                case DisallowedWebsite:
                    onDisallowedUrl(uri, null);
                    break;

                // The PDF is handed to the download path. m_pdfPending records that the web view
                // itself still has no page.
                case AllowedPdf:
                    openFile(uri, MimeType.PDF.getRawValue());
                    if (m_webView != null && m_webView.getUrl() == null) {
                        m_pdfPending = true;
                    }
                    break;

                case DisallowedPdf:
                case ExternalApp:
                    openExternalApp(uri, false);
                    break;

                case TrustedExternalApp:
                    openExternalApp(uri, true);
                    break;

                case Error:
                    onError();
                    break;

                case LoginRedirect:
                    onLoginFallback();
                    break;

                case LoginRedirectAbandonCurrent:
                    onAbandonCurrentLogin();
                    break;

                default:
                    break;
            }
        }
    }

    public void reloadPage() {
        if (m_webView != null) {
            m_webView.reload();
        }
    }

    @Override
    public void refreshManager() {
        if (m_manager != null) {
            m_manager.refresh();
        }
    }

    /**
     * Closes this component once the URI has been handled elsewhere, unless the last load errored.
     */
    @Override
    public void onUriHandled(Uri uri) {
        if (!m_pageErrored && getComponentHost() != null) {
            getComponentHost().closeComponent(getId());
        }
    }

    public WebView getWebView() {
        return m_webView;
    }

    @Override
    public void onMessageReceived(String message) {
        if (m_manager != null) {
            m_manager.onMessageReceived(message);
        }
    }

    /**
     * Uses the deep-link API to parse the URI. The manager then handles the link and is told it
     * was launched. Links that do not parse, or a missing API, are ignored.
     */
    @Override
    public void openEpicHttpUrl(Uri uri) {
        IDeepLinkComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        if (api != null) {

            IDeepLink deepLinkResponse = api.parseDeepLink(uri);

            if (deepLinkResponse != null) {
                m_manager.handleDeepLink(this, deepLinkResponse, m_organizationInfo);
                m_manager.onDeepLinkLaunched(this, deepLinkResponse, m_organizationInfo);
            }
        }
    }

    /**
     * Called to indicate that a page has started loading.
     */
    @Override
    public void onPageLoadStarted(String url) {
        m_manager.onPageStarted(this, url);
    }

    /**
     * Called to indicate that a page has finished loading.
     *
     * @param url The url that finished loading
     */
    @Override
    public void onPageLoadFinished(String url) {
        // Once a real page has loaded, the flag stays true; about:blank, as loaded in onPause,
        // never sets it.
        m_hasLoadedPage = m_hasLoadedPage || !url.equalsIgnoreCase("about:blank");
        m_sessionPending = false;
        IComponentHost host = getComponentHost();
        // In direct-URL mode the host shows the page's own title.
        if (m_webArgs == null && host != null && m_webView != null) {
            getComponentHost().showTitle(m_webView.getTitle());
        }
        m_manager.onPageLoaded(this);
    }

    /**
     * Called to indicate a request to navigate to a different page.
     */
    @Override
    public void onNavigationRequest(String url) {
        if (null != m_manager) {
            m_manager.onNavigationRequest(this, url);
        }
    }

    @Override
    public void onPageCommitVisible(String url) {
        m_pageErrored = true;
        m_sessionPending = false;
    }

    @Override
    public void onTitleReceived(final String title) {
        // May be called off the UI thread, so the title update is posted to the activity. Without
        // an activity the title is dropped.
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(() -> updateTitle(title));
        }
    }

    /**
     * An empty page title falls back to the title stored in the arguments.
     */
    private void updateTitle(String title) {
        if (!StringUtils.isNullOrEmpty(title)) {
            setTitle(title);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                setTitle(args.getString(KEY_TITLE));
            }
        }
    }

    /**
     * Shows the organization banner only for an external organization in web-args mode. The views
     * from onCreateView must already exist. A failed logo load leaves the icon as it was.
     */
    private void updateOrgInfoView() {
        if (getOrganizationInfo() != null && getOrganizationInfo().isExternal() && getContext() != null && m_webArgs != null) {
            m_orgInfoView.setVisibility(View.VISIBLE);
            m_orgInfoView.setOnClickListener(this::onOrgInfoClicked);
            m_orgInfoView.setContentDescription(getOrganizationInfo().getOrganizationName());
            m_orgNameView.setText(getOrganizationInfo().getOrganizationName());
            ImageLoader.loadOrganizationLogo(getContext(), getOrganizationInfo(), new IImageLoaderListener() {
                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                }

                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                    m_orgIconView.setImageDrawable(drawable);
                }
            });
            return;
        }
        m_orgInfoView.setVisibility(View.GONE);
    }

    private void onOrgInfoClicked(View view) {
        showH2GInfo();
    }

    /**
     * Shows the organization details dialog for the one current organization.
     */
    private void showH2GInfo() {
        if (getOrganizationInfo() == null) {
            return;
        }

        ArrayList<PEOrganizationInfo> orgList = new ArrayList<>(Set.of(getOrganizationInfo()));
        String title = getResources().getString(R.string.wp_generic_h2g_info_for);
        DialogFragment h2GDataSourceFragment = H2GDataSourceFragment.newInstance(orgList, title, true, false);

        FragmentManager fm = null;
        if (getActivity() != null) {
            fm = getActivity().getSupportFragmentManager();
        }

        if (fm != null) {
            h2GDataSourceFragment.show(fm, "h2g2_pop_up");
        }
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return m_organizationInfo;
    }

    @Override
    public boolean loadUrlInWebView(@NonNull Uri uri, boolean usePost) {
        return m_manager.shouldOverrideUrlLoading(this, uri, usePost);
    }

    /**
     * Reports nothing once onLogout has started the unload.
     */
    @Override
    public void onError() {
        if (m_loadRequested) {
            return;
        }
        m_manager.onPageError(this);
    }

    @Override
    public void onSessionTimeout() {
        m_manager.onPageError(this);
    }

    /**
     * During a pending session load, a login redirect retries with a token. Otherwise it is
     * reported as a page error.
     */
    @Override
    public void onLoginFallback() {
        if (m_sessionPending) {
            requestLoginToken();
        } else {
            m_manager.onPageError(this);
        }
    }

    /**
     * Only URIs with a host and an existing context try an org jump. response is null when called
     * from loadUrl.
     */
    @Override
    public void onDisallowedUrl(Uri uri, GetLoginTokenResponse response) {
        Context context = getContext();
        if(uri != null && !StringUtils.isNullOrEmpty(uri.getHost()) && context != null) {
            MyChartOrgToOrgJumpManager.tryToJumpToRemoteOrg(context, response, m_webArgs, (processed) -> onOrgJumpResult(uri, processed));
        }
    }

    /**
     * When the jump manager processed the URL, nothing more happens here.
     */
    private void onOrgJumpResult(Uri url, boolean processed) {
        if(processed) {
            return;
        }

        //compare hosts and if they don't match then do not show the browser choice dialog, just take
        //them directly to the external URL
        String currentHost = Optional.ofNullable(m_webViewClient).map(MyChartWebViewClient::getHost).orElse("");
        if(!StringUtils.isNullOrEmpty(currentHost) && !currentHost.equalsIgnoreCase(url.getHost())) {
            openExternalApp(url, false);
            return;
        }

        // The dialog's dismiss path closes the component unless the browser was chosen
        // (m_closeOnResume) or the page errored. When showBrowserChoice skips the dialog, only the
        // open-in-browser path runs.
        showBrowserChoice(getContext(), (dialog, which) -> onOpenInBrowserClicked(url, dialog, which),
                this::onCancelClicked, dialog -> {
            if (getComponentHost() != null && !m_closeOnResume && !m_pageErrored) {
                getComponentHost().closeComponent(getId());
            }
        });
    }

    private void onOpenInBrowserClicked(@NonNull Uri url, DialogInterface dialog, int button) {
        openInBrowser(url.toString());
    }

    private void onCancelClicked(DialogInterface dialog, int button) {
        if (getComponentHost() != null && !m_pageErrored) {
            getComponentHost().closeComponent(getId());
        }
    }

    @Override
    public boolean shouldAllowUrl(Uri url) {
        return m_manager.shouldAllowUrl(url);
    }

    @Override
    public boolean shouldHandleHttpError() {
        return m_manager.shouldHandleHttpError();
    }

    @Override
    public void openExternalApp(@NonNull Uri uri, boolean shouldHandleDirectly) {
        showExternalJumpDialog(ExternalJumpDialogFragment.Action.LAUNCH_APP, uri, null, shouldHandleDirectly);
    }

    /**
     * The audit entry is sent only when the application API has a current context. After the
     * launch, m_closeOnResume makes onResume close this component, unless the page had errored.
     */
    private void openInBrowser(@NonNull String url) {
        IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null && api.getCurrentContext() != null) {
            AuditUtil.sendAuditEntry(AuditUtil.createEntry(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER));
        }
        WebUtil.launchBrowser(getActivity(), url);
        m_closeOnResume = !m_pageErrored;
    }

    /**
     * Starts the chooser using the type's value as the request code, which onActivityResult
     * decodes. A missing intent or type, or a failed launch, cancels the upload.
     */
    @Override
    public void onUserChoseType(@Nullable FileChooserType type) {
        if(m_chromeClient != null) {
            Intent intent = m_chromeClient.getUploadIntent(type);
            if (intent != null && type != null) {
                try {
                    startActivityForResult(intent, type.getValue());
                } catch (Exception e) {
                    // at least try not to crash
                    m_chromeClient.cancelUpload();
                }
            } else {
                m_chromeClient.cancelUpload();
            }
        }
    }

    @Override
    public void onUserCanceledTypeSelection() {
        if (m_chromeClient != null) {
            m_chromeClient.cancelUpload();
        }
    }

    /**
     * The manager can take over the load. In direct-URL mode m_currentUrl loads at once with no
     * extra headers. Otherwise loading is shown until the session listener calls
     * loadUrlForSession.
     */
    private void loadMyChartUrl(Uri uri, boolean isMyChart, boolean usePost, String postData) {
        if (m_manager.shouldOverrideUrlLoading(this, uri, isMyChart)) {
            return;
        }

        if (m_webView != null) {
            m_pageErrored = false;

            // Without web arguments the page is loaded directly.
            if (m_webArgs == null) {
                m_webView.loadUrl(m_currentUrl);
                return;
            }

            m_manager.showLoading(this);

            WebSessionManager.addEventListenerWithReference(true, canUpdate -> loadUrlForSession(usePost, postData, canUpdate));
        }
    }

    /**
     * The listener's canUpdate value is not used here. POST needs non-null post data, sent as
     * bytes in the platform default charset. GET adds the shared header fields.
     */
    private void loadUrlForSession(boolean usePost, String postData, boolean canUpdate) {
        if (getActivity() == null || getActivity().isFinishing() || m_webView == null) {
            return;
        }

        m_manager.hideLoading(this);

        if (usePost) {
            m_webView.postUrl(m_currentUrl, postData.getBytes());
        } else {
            m_webView.loadUrl(m_currentUrl, HttpHeaderFieldsManager.getInstance().getHeaderFields());
        }
    }

    @Override
    public void onLoadError() {
        m_manager.onLoadFailure(this);
    }

    @Override
    public void onRefreshRequested() {
        onLogout();
    }

    void showLoadingView() {
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.VISIBLE);
        }
    }

    void hideLoadingView() {
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * For finish-later, visibility follows the page's answer to canFinishLater. For close, the
     * button is always shown. Nothing happens before the menu item exists.
     */
    void updateCloseButton() {
        if (m_menuItem == null) {
            return;
        }

        ButtonStyle style = getButtonStyle();
        if (style == ButtonStyle.FINISH_LATER) {
            if (m_javascriptInterface == null) {
                return;
            }
            m_javascriptInterface.canFinishLater(this::updateCloseButtonVisibility);
        } else if (style == ButtonStyle.CLOSE) {
            m_hideButton = false;
            m_menuItem.setVisible(true);
        }
    }

    private void updateCloseButtonVisibility(boolean result) {
        m_hideButton = !result;
        m_menuItem.setVisible(result);
    }

    /**
     * A link stored as null is treated as "", which matches no prefix.
     */
    private boolean isGenericLinkHandled(Bundle arguments) {

        if (arguments != null && arguments.containsKey(KEY_GENERIC_LINK)) {

            String genericLink = Optional.ofNullable(arguments.getString(KEY_GENERIC_LINK))
                    .orElse("");

            return Arrays.stream(HANDLED_EPIC_LINKS)
                    .anyMatch(deepLink -> matchesPrefix(genericLink, deepLink));
        }

        return false;
    }

    private static boolean matchesPrefix(String genericLink, String deepLink) {
        return StringUtils.startsWith(genericLink.toLowerCase(), deepLink, Boolean.TRUE);
    }

    @Override
    public void openFile(Uri url, @NonNull String mimeType) {
        // Opens the file through the shared download-start path with the given mime type.
        MyChartWebViewFragmentKt.onDownloadStart(this, url.toString(), null, null, mimeType, -1L);
    }

    /**
     * The callback receives the script result string from WebView. With no web view, the listener
     * is never called.
     */
    public void evaluateJavascript(@NonNull String script, @Nullable OnAsyncActionCompleteListener<String> onCompleteListener) {
        if (m_webView != null) {
            m_webView.evaluateJavascript(script, s -> notifyListener(onCompleteListener , s));
        }
    }

    private static void notifyListener(@Nullable OnAsyncActionCompleteListener<String> onCompleteListener, String s) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(s);
        }
    }

    @Override
    public void clearSession() {
        IApplicationComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null) {
            api.clearSessionData();
        }
    }

    @Override
    public void onHostDetached() {

    }

    @Override
    public void onHostClosing() {
        if (null != m_manager) {
            m_manager.onHostClosing();
        }
    }

    /**
     * Notifies the manager and the download helper, then always allows the unload.
     */
    @Override
    public boolean isReadyToUnload() {
        m_manager.onUnload(this);
        MyChartWebViewFragmentKt.onUnload(this);
        return true;
    }

    /**
     * Tells the manager, then shows the popup again when the host is a popup host.
     */
    @Override
    public void onPopupHidden() {
        if (m_manager != null) {
            m_manager.onPopupHidden(this);
        }
        if (getComponentHost() instanceof IComponentHostPopup) {
            IComponentHostPopup popupHost = (IComponentHostPopup) getComponentHost();
            popupHost.showPopup();
        }
    }

    @Override
    public void onPopupClosed() {
        if (getComponentHost() instanceof IComponentHostPopup) {
            IComponentHostPopup popupHost = (IComponentHostPopup) getComponentHost();
            popupHost.dismissPopup();
        }
    }

    /**
     * Reads the intent directly and compares names without regard to case. It does not look at
     * whether the manager ignores h2g_org_id.
     */
    public boolean hasH2GOrgQuery() {
        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("queryparameters")) {
            ArrayList<Parameter> parameters = getActivity().getIntent().getParcelableArrayListExtra("queryparameters");
            if(parameters != null) {
                for (Parameter parameter : parameters) {
                    if (parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A parent fragment that is a host wins over the activity. With neither, this returns null,
     * and callers skip their host actions.
     */
    protected IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();

        } else if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }

    public MyChartWebViewFragmentManager getManager() {
        return m_manager;
    }

    @Override
    public boolean isRemoteSessionSupported() {
        if(m_manager != null) {
            return m_manager.isRemoteSessionSupported();
        }

        return false;
    }

    /**
     * Reflects the web view's current page, which can differ from m_currentUrl after in-page
     * navigation.
     */
    public Uri getCurrentUri() {
        if(m_webView != null && m_webView.getUrl() != null) {
            return Uri.parse(m_webView.getUrl());
        }
        return null;
    }

    @Override
    public void onExternalJumpConfirmed(@NonNull ExternalJumpDialogFragment.Action action, @Nullable Uri url, @Nullable FileDownloadArgs downloadArgs) {
        switch (action) {
            case LAUNCH_APP:
                // Opens the URL outside the app, then closes this component unless the last load
                // errored.
                launchExternalBrowser(url);
                if (!m_pageErrored && getComponentHost() != null) {
                    getComponentHost().closeComponent(getId());
                }
                break;
            case DOWNLOAD_FILE:
                downloadFile(downloadArgs);
                break;
            default:
                break;
        }
    }

    /**
     * A null title is ignored; others are sanitized before the host shows them.
     */
    public void setTitle(String newTitle){
        IComponentHost host = getComponentHost();
        if (host != null) {
            if(newTitle != null){
                host.showTitle(StringUtils.sanitize(newTitle));
            }
        }
    }

    private void launchExternalBrowser(@Nullable Uri url) {
        if (url == null || getActivity() == null) {
            return;
        }

        // Starts in a new task. When no activity can handle the URL, the exception is caught and a
        // toast is shown.
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, url);
        // The view intent runs in a new task. If no
        // activity can handle it, a toast is shown instead.
        urlIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            getActivity().startActivity(urlIntent);
        } catch (Exception e) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Prefers the web args' user context, otherwise the direct-URL one. Without either, or without
     * a context, nothing downloads.
     */
    private void downloadFile(@NonNull FileDownloadArgs downloadArgs) {
        UserContext userContext = null;

        if (m_webArgs != null) {
            userContext = m_webArgs.getUserContext();
        } else if (m_directUrlArgs != null) {
            userContext = m_directUrlArgs.getUserContext();
        }

        if (userContext == null || getContext() == null) {
            return;
        }

        DownloadManager.Request downloadRequest = downloadArgs.createRequest(getContext(), userContext);

        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.enqueue(downloadRequest);
            Toast.makeText(getActivity(), getString(R.string.wp_core_mychartweb_download_toast), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Also stores the title in the arguments, so updateTitle falls back to it when a page sends an
     * empty title.
     */
    public void setPageTitle(String title){
        if(getArguments() != null) {
            getArguments().putString(KEY_TITLE, title);
        }
        setTitle(title);
    }

    public void stopLoading() {
        if(m_webView != null) {
            m_webView.stopLoading();
        }
    }

    public boolean isSuppressed() {
        return m_suppressed;
    }

    @Override
    public void setDownloadingBlob(boolean downloading) {
        m_suppressed = downloading;
    }

    /**
     * Only works after initWebView has created the client; before that the call is ignored.
     */
    public void setRedirectAllowed(boolean allowed) {
        if (null == m_webViewClient) {
            return;
        }
        m_webViewClient.handleNavigation = allowed;
    }

    /**
     * Updates the stored class and bundle as well as the field, so a recreated fragment rebuilds
     * this same manager.
     */
    public void setManager(MyChartWebViewFragmentManager manager) {
        if (getArguments() != null) {
            getArguments().putSerializable(KEY_MANAGER_CLASS, manager.getClass());
            getArguments().putBundle(KEY_MANAGER_ARGS, manager.toBundle());
        }

        this.m_manager = manager;
    }

    @Override
    public void onAbandonCurrentLogin() {
        requestLoginToken();
    }

    public MyChartWebArgs getWebArgs() {
        return m_webArgs;
    }

    /**
     * A trusted action runs at once without asking. Otherwise the dialog is shown only while this
     * fragment is added. It targets this fragment, which implements
     * ExternalJumpDialogFragment.Listener.
     */
    private void showExternalJumpDialog(@NonNull ExternalJumpDialogFragment.Action action, @Nullable Uri url, @Nullable FileDownloadArgs downloadArgs, boolean shouldHandleDirectly) {
        if (shouldHandleDirectly) {
            onExternalJumpConfirmed(action, url, downloadArgs);
            return;
        }

        FragmentManager fm = null;

        if (isAdded()) {
            fm = getParentFragmentManager();
        }

        if (fm == null) {
            return;
        }

        ExternalJumpDialogFragment frag = ExternalJumpDialogFragment.newInstance(action, url, downloadArgs);
        frag.setTargetFragment(this, 0);

        frag.show(fm,null);
    }
}
