package com.brivitra.patientengagement.authentication.login.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide holder for the cookies, logout domain, idp name and token of the current SAML
 * session; most state lives on one replaceable instance.
 */
public class SamlSessionManager {
    public static final String SAML_LOGIN_PERSISTED_COOKIES_KEY = "PERSISTEDCOOKIESKEY";
    private static final String SAML_SHARED_PREFS = "SAMLSession";
    // Action value of the default page that logs out
    private static final String ACTION_LOGOUT_VALUE = "logout";
    // Default page that is loaded with the logout action
    private static final String DEFAULT_PAGE = "default.asp";
    // Login page that is reached once logged out
    private static final String HOME_LOGIN_PAGE = "Authentication/Login";
    // Path loaded on the logout domain to log out
    private static final String HOME_LOGOUT_PATH = "/Home/Logout";
    // Store when a domain has had a chance to try to login. This is to prevent infinite login retries.
    private static final Set<String> domainTriedLogin = new HashSet<>();
    /**
     * Replaced by cacheSamlCookies and setLogoutDomainAndSkipCache and set to null once logout
     * reaches a logged-out page, so every static accessor checks for null.
     */
    private static SamlSessionManager _instance = new SamlSessionManager();
    // Timeout after which the saml identity system is assued to be logged out
    private final long TIMEOUT_DELAY = 10000L;
    /**
     * Maps a domain to its raw cookie header "name=value;name=value", replayed into the
     * CookieManager before logging out.
     */
    private final Map<String, String> _domainCookies = new HashMap<>();
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private String _idpName;
    private WebView _webViewReference;
    private String _logoutDomain;
    private WeakReference<ISamlLogoutListener> _listener;
    /**
     * Static so the idp name survives the instance being cleared after logout;
     * getIdpNameForSAMLSession falls back to it only when there is no instance.
     */
    private static String cachedIdpName;
    private String cachedSamlToken;
    /**
     * One fixed Runnable so removeCallbacks in cleanupSamlTimeout can cancel exactly the callback
     * that was posted.
     */
    private final Runnable onTimeoutCallback = () -> onSamlLogoutTimeout();
    private boolean _isCurrentlyLoggingOut = false;
    private static String _externalJumpLogoutUrl = null;
    private boolean canSkipCache = false;

    private SamlSessionManager() {
        // Only allow instantiation inside its class
    }

    /**
     * Adds the provided domain to the set of domains that have been tried to login to.
     * @param domainToTry Domain to add to collection set
     */
    public static void addDomainTriedLogin(String domainToTry) {
        domainTriedLogin.add(domainToTry);
    }

    static void notifyLogoutListener(SamlSessionManager instance) {
        instance.fireListener();
    }

    static void setInstance(SamlSessionManager instance) {
        _instance = instance;
    }

    public static void cacheExternalLogoutUrl(String loginUrl) {
        // The lowercase copy is searched for the lowercase login path; if that path is absent
        // indexOf returns -1 and substring throws.
        loginUrl = loginUrl.toLowerCase();
        // find the base of the url
        String baseUrl = loginUrl.substring(0, loginUrl.indexOf("/authentication/saml/login"));

        // Store the url we need to go to get to the logout page
        _externalJumpLogoutUrl = baseUrl+"/Authentication/Saml/Logout";
    }

    /***
     * Stores the cookies associated to the domains during a SAML login flow.
     * @param context The context from where this method is called
     * @param cookieDomains The domains associated with the cookies into store
     * @param organizationDomain The organization domain during login
     * @param mycIDPDomain The saml login idp domain
     * @param org The organization associated with these cookies
     */
    public static void cacheSamlCookies(Context context, List<String> cookieDomains, String organizationDomain, String mycIDPDomain, IPEOrganization org) {
        // A fresh instance is created on each call, so an earlier idp name, token and skip-cache
        // flag on the old instance are dropped.
        _instance = new SamlSessionManager();
        CookieManager cookieManager = CookieManager.getInstance();
        // clear the cookies that may be already stored in case this is a retry call
        _instance._domainCookies.clear();

        // store cookies to persistentStorage
        storeCookiesForDomainsToPersistentStorage(context, cookieDomains, org);

        // store the logout url for after successful login
        String organizationCookies = cookieManager.getCookie(organizationDomain);
        // The organization domain is cached after the loop above, so its cookies overwrite any
        // entry stored for the same domain there.
        if (organizationCookies != null) {
            _instance._domainCookies.put(organizationDomain, organizationCookies);
        }
        _instance._logoutDomain = mycIDPDomain;
    }

    private void cleanupSamlTimeout() {
        _handler.removeCallbacks(onTimeoutCallback);
    }

    public static void clearExternalLogoutUrl() {
        _externalJumpLogoutUrl = null;
    }


    /**
     * @param domainToCheck The domain to search against the collection
     * @return <code>true</code> if the provided domain has been attempted to login to and <code>false</code> otherwise
     */
    public static boolean domainDidTryLogin(String domainToCheck) {
        return domainTriedLogin.contains(domainToCheck);
    }

    private void fireListener() {
        // The timeout is cancelled first so the listener is not notified a second time by the
        // delayed callback.
        cleanupSamlTimeout();
        releaseWebView();
        if (_listener != null) {
            ISamlLogoutListener listener = _listener.get();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Gets a ArrayList of cookie String from the allCookies argument, based on the provided
     * <code>organization</code> persistedCookies configuration.
     *
     * @param organization The organization associated with the <code>requestedUrl</code>.
     * @param requestedUrl The url that the <code>allCookies</code> belong to
     * @param allCookies The cookies string for the given <code>requestedUrl</code>
     *                   Format: name=value;name=value
     * @return An ArrayList of all persisted cookies that are in the given <code>requestedUrl</code>
     */
    public static ArrayList<String> getCookiesToPersist(IPEOrganization organization, String requestedUrl, String allCookies) {
        String samlLoginDomain = organization.getSamlLoginDomainToUseForCookiesToPersist();
        if (StringUtils.isBlank(samlLoginDomain)) {
            return null;
        }
        // Only cookies from the configured SAML login host are persisted; the host comparison
        // ignores case and a null host never matches.
        String requestedUrlHost = URI.create(requestedUrl).getHost();
        if (!StringUtils.equalsIgnoreCaseNullSafe(requestedUrlHost, samlLoginDomain)) {
            return null;
        }

        ArrayList<String> cookiesToPersist = organization.getSamlLoginCookiesToPersist();
        if (cookiesToPersist == null || cookiesToPersist.isEmpty()) {
            return null;
        }

        // Each piece is split at the first "=" to get the name; a cookie without "=" uses the
        // whole piece as its name.
        String[] cookies = allCookies.split(";");
        ArrayList<String> storedCookies = new ArrayList<>();
        for (String cookie : cookies) {
            String cookieName = cookie.split("=")[0].trim();
            if (cookiesToPersist.contains(cookieName)) {
                storedCookies.add(cookie.trim());
            }
        }
        return storedCookies;
    }

    public static String getExternalLogoutUrl() {
        return _externalJumpLogoutUrl;
    }

    public static String getIdpNameForSAMLSession() {
        if (_instance == null) {
            return cachedIdpName;
        }
        return _instance.getIdpName();
    }

    private String getIdpName() {
        return _idpName;
    }

    public static String getSamlToken() {
        if (_instance == null) {
            return null;
        }
        return _instance.cachedSamlToken;
    }

    public static Set<String> getStoredCookiesForSAML(Context context, String organizationIdentifier) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        // A fresh copy is returned because sets read from SharedPreferences must not be modified
        // in place.
        Object storedCookieList = sharedPrefs.getStringSet(organizationIdentifier + SAML_LOGIN_PERSISTED_COOKIES_KEY, new HashSet<String>());
        if (storedCookieList instanceof HashSet) {
            return new HashSet<>((HashSet<String>) storedCookieList);
        }
        return new HashSet<>();
    }

    public static boolean hasSessionToClear() {
        // A session needs clearing only with a logout domain and either cached cookies or the
        // skip-cache mode set by setLogoutDomainAndSkipCache.
        return _instance != null && !StringUtils.isBlank(_instance._logoutDomain) && (_instance.canSkipCache || _instance._domainCookies.size() > 0);
    }

    /**
     * If an external jump logout url is cached, it is opened (unless <code>onlyStopPropagation</code> is set)
     * and the listener completes. Otherwise the cached SAML session is logged out, if there is one.
     */
    public static void logoutOfSaml(Context context, boolean onlyStopPropagation, ISamlLogoutListener listener) {
        String externalUrl = getExternalLogoutUrl();
        boolean noExternalUrlExists = StringUtils.isBlank(externalUrl);

        // Make sure we clear the stored external jump
        clearExternalLogoutUrl();

        if (!noExternalUrlExists) {
            if (!onlyStopPropagation) {
                // The context must be an Activity here or the cast throws.
                WebUtil.openExternalUrl((Activity) context, externalUrl);
            }
            listener.onComplete();
        } else if (hasSessionToClear()) {
            logoutOfSamlSession(context, listener);
        } else {
            listener.onComplete();
        }
    }

    private static void logoutOfSamlSession(Context context, final ISamlLogoutListener listener) {
        // A logout already running completes the new listener at once rather than starting a
        // second WebView.
        if (_instance == null || _instance._isCurrentlyLoggingOut) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        } else {
            _instance._isCurrentlyLoggingOut = true;
        }
        _instance.logoutOfSamlSessionInstance(context, listener);

    }

    private void logoutOfSamlSessionInstance(Context context, final ISamlLogoutListener listener) {
        if (listener != null) {
            // fire the listener after a timeout if the logout does not finish
            _listener = new WeakReference<>(listener);
            // If the logout page never reaches a logged-out URL, the listener still fires after
            // TIMEOUT_DELAY (10 seconds).
            _handler.postDelayed(onTimeoutCallback, TIMEOUT_DELAY);
        }

        if (StringUtils.isBlank(_logoutDomain)) {
            // there's actually nothing to log out of, so just fire the listener
            fireListener();
            return;
        }

        // Set the cached cookies of each domain back into the cookie manager
        if (!canSkipCache) {
            CookieManager cookieManager = CookieManager.getInstance();
            Iterator<String> keys = _domainCookies.keySet().iterator();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // Cookies are replayed one at a time because setCookie takes a single cookie per
                // call.
                String[] cookies = _domainCookies.get(key).split(";");
                for (String cookie: cookies) {
                    cookieManager.setCookie(key, cookie);
                }
            }
        }


        // The WebView is kept in a field so it is not released while the logout redirects are
        // still loading.
        _webViewReference = new WebView(context);
        WebSettings webSettings = _webViewReference.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        _webViewReference.setWebChromeClient(new WebChromeClient());
        _webViewReference.setWebViewClient(new CoreWebViewClient() {
            /**
             * @param uri The uri to check
             * @return True if the provided <code>uri</code> points at the default page with the logout action,
             * false otherwise
             */
            private boolean isDefaultLogout(Uri uri) {
                String lastSegment = uri.getLastPathSegment();
                if (StringUtils.isBlank(lastSegment)) {
                    return false;
                }
                String actionQuery = uri.getQueryParameter("action");
                return lastSegment.equalsIgnoreCase(DEFAULT_PAGE) && ACTION_LOGOUT_VALUE.equalsIgnoreCase(actionQuery);
            }

            /**
             * @param uri The uri to check
             * @return True if the path of the provided <code>uri</code> ends with the login page, false otherwise
             */
            private boolean isAuthenticationLogin(Uri uri) {
                return uri.getPath() == null ? false : uri.getPath().toLowerCase().endsWith(HOME_LOGIN_PAGE.toLowerCase());
            }

            /**
             * @param uri The uri to check
             * @return Whether <code>uri</code> represents a page that the user is redirected to when they have logged out.
             */
            private boolean isFullyLoggedOut(Uri uri) {
                return isDefaultLogout(uri) || isAuthenticationLogin(uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (isFullyLoggedOut(uri)) {
                    // The listener is notified before the instance is cleared, so later static
                    // calls see no session and no cookies to replay.
                    notifyLogoutListener(SamlSessionManager.this);
                    setInstance(null);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        String url = _logoutDomain + HOME_LOGOUT_PATH;
        _webViewReference.loadUrl(url);
    }

    private void onSamlLogoutTimeout() {
        fireListener();
    }

    private void releaseWebView() {
        final WebView webView = _webViewReference;
        _webViewReference = null;
        if (webView != null) {
            _handler.post(webView::destroy);
        }
    }

    /**
     * Removes the provided domain from the set of domains that has been or is being tried to login to.
     * @param domainToRemove Domain to remove from collection set
     */
    public static void removeDomainTriedLogin(String domainToRemove) {
        domainTriedLogin.remove(domainToRemove);
    }

    private void setIdpName(String idpName) {
        _idpName = idpName;
    }

    public static void setIdpNameForSAMLSession(String idp) {
        cachedIdpName = idp;
        if (_instance == null) {
            return;
        }
        _instance.setIdpName(idp);
    }

    public static void setLogoutDomainAndSkipCache(String logoutDomain) {
        _instance = new SamlSessionManager();
        _instance._logoutDomain = logoutDomain;
        _instance.canSkipCache = true;
    }

    public static void setOverrideExternalLogoutUrl(String url) {
        _externalJumpLogoutUrl = url;
    }

    public static void setSamlToken(String samlToken) {
        if (_instance == null) {
            return;
        }
        _instance.cachedSamlToken = samlToken;
    }

    private static void storeCookiesForDomainToPersistentStorage(Context context, IPEOrganization organization, String domainUrl, String cookiesForDomain) {
        ArrayList<String> persistedCookies = getCookiesToPersist(organization, domainUrl, cookiesForDomain);
        // Nothing is written when no configured cookies match, leaving the key removed by
        // storeCookiesForDomainsToPersistentStorage.
        if (persistedCookies == null || persistedCookies.size() <= 0) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE).edit();
        // We use a Set to make sure there aren't duplicate items we store
        Set<String> persistedCookieSet = new HashSet<>(persistedCookies);
        // Each call replaces the whole set for the organization, so with several domains only the
        // last matching domain's cookies remain.
        editor.putStringSet(organization.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY, persistedCookieSet);
        editor.commit();
    }

    /**
     * For each provided domain, get any cookies associated with it, and save it to app storage.
     * @param context The application context
     * @param cookieDomains Domains that may have authentication assets in Cookies
     * @param org The organization being targeted
     */
    public static void storeCookiesForDomainsToPersistentStorage(Context context, List<String> cookieDomains, IPEOrganization org) {
        CookieManager cookieManager = CookieManager.getInstance();
        // clear what we currently have
        SharedPreferences.Editor editor = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE).edit();
        // Old persisted cookies are removed first so stale values never mix with the newly
        // captured ones.
        editor.remove(org.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY);
        editor.commit();
        // store all of our new cookies
        for (String savedDomain : cookieDomains) {
            String domainCookie = cookieManager.getCookie(savedDomain);
            if (domainCookie != null) {
                // store the cookies for this domain in the web view instance
                if (!_instance.canSkipCache) {
                    _instance._domainCookies.put(savedDomain, domainCookie);
                }
                IAuthenticationComponentHostingApplication.getInstance();
                storeCookiesForDomainToPersistentStorage(context,
                        org,
                        savedDomain,
                        domainCookie);
            }
        }
    }
    public interface ISamlLogoutListener {
        void onComplete();
    }
}
