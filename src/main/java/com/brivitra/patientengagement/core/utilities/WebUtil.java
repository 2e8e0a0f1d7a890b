package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL, cookie and browser helpers of the SDK's web pages.
 */
public final class WebUtil {

    private static final String TAG = "WebUtil";
    private static final int MAX_TRACKED_URIS = 20;
    private static final Deque<Uri> trackedUris = new ArrayDeque<>();

    private WebUtil() {}

    // region opening URLs

    /**
     * Opens the URL in the device's browser (or the app that handles it).
     *
     * @return false when nothing on the device can open it
     */
    public static boolean openUrl(@Nullable Context context, @Nullable String url) {
        if (context == null || StringUtils.isBlank(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open " + url);
            return false;
        }
    }

    /**
     * Same as {@link #openUrl(Context, String)}; the theme is the one of the page that opens it.
     */
    public static boolean openUrl(@Nullable Context context, @Nullable String url, @Nullable IPETheme theme) {
        return openUrl(context, url);
    }

    public static boolean openExternalUrl(@Nullable Activity activity, @Nullable String url) {
        return openUrl(activity, url);
    }

    public static boolean launchBrowser(@Nullable Context context, @Nullable String url) {
        return openUrl(context, url);
    }

    public static boolean openUrlInBrowser(@Nullable Context context, @Nullable String url) {
        return openUrl(context, url);
    }

    // endregion

    // region query parameters

    @NonNull
    public static String addQueryParameter(@NonNull String url, @NonNull String name, @Nullable String value) {
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
    }

    /**
     * @param replace true to drop the parameters of the same name first
     */
    @NonNull
    public static String addQueryParameter(@NonNull String url, @NonNull String name, @Nullable String value, boolean replace) {
        return addQueryParameter(replace ? removeQueryParamFromUrl(url, name) : url, name, value);
    }

    @NonNull
    public static String setUrlParameter(@NonNull String url, @NonNull String name, @Nullable String value) {
        return addQueryParameter(url, name, value, true);
    }

    @NonNull
    public static String removeQueryParamFromUrl(@NonNull String url, @NonNull String param) {
        Uri uri = Uri.parse(url);
        if (uri.getQuery() == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(param)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * @return the first value of each query parameter of the URL, in order
     */
    @NonNull
    public static Map<String, String> getQueryParameters(@Nullable Uri uri) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (uri == null || uri.isOpaque()) {
            return parameters;
        }
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    /**
     * Replaces every occurrence of the target in the URL.
     *
     * @param fullNormalize true to match the target ignoring case
     */
    @Nullable
    public static String replaceInUrl(@Nullable String url, @NonNull String target, @NonNull String replacement,
                                      boolean fullNormalize) {
        if (url == null) {
            return null;
        }
        if (!fullNormalize) {
            return url.replace(target, replacement);
        }
        return Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE)
                .matcher(url).replaceAll(Matcher.quoteReplacement(replacement));
    }

    // endregion

    // region hosts and domains

    @Nullable
    public static String getDomain(@Nullable String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * @return scheme, host and port of the URL, e.g. "https://example.org:8443"
     */
    @Nullable
    public static String getBaseUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
    }

    /**
     * @return whether the URL's host is the domain or one of its subdomains
     */
    public static boolean isUrlOnDomain(@Nullable String url, @Nullable String domain) {
        String host = getDomain(url);
        if (host == null || StringUtils.isBlank(domain)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String lowerDomain = domain.toLowerCase(Locale.ROOT);
        return host.equals(lowerDomain) || host.endsWith("." + lowerDomain);
    }

    /**
     * @return whether the URL starts with one of the entries or is on one of their hosts
     */
    public static boolean isUrlInList(@Nullable String url, @Nullable Collection<String> list) {
        if (url == null || list == null) {
            return false;
        }
        for (String entry : list) {
            if (StringUtils.isBlank(entry)) {
                continue;
            }
            String lowerUrl = url.toLowerCase(Locale.ROOT);
            String lowerEntry = entry.toLowerCase(Locale.ROOT);
            if (lowerUrl.startsWith(lowerEntry) && (lowerEntry.endsWith("/")
                    || lowerUrl.length() == lowerEntry.length()
                    || "/?#".indexOf(lowerUrl.charAt(lowerEntry.length())) >= 0)) {
                return true;
            }
            String entryHost = entry.contains("://") ? getDomain(entry) : entry;
            if (isUrlOnDomain(url, entryHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUrlNotInList(@Nullable String url, @Nullable Collection<String> list) {
        return !isUrlInList(url, list);
    }

    public static boolean isUrlHostAllowed(@Nullable String url, @Nullable Collection<String> allowedHosts) {
        return isUrlInList(url, allowedHosts);
    }

    /**
     * @return whether the URL leaves the allowed hosts and so belongs in the browser
     */
    public static boolean shouldOpenExternally(@Nullable String url, @Nullable Collection<String> allowedHosts) {
        return !isUrlHostAllowed(url, allowedHosts);
    }

    /**
     * @return whether the URL is one an app of the device should open: app stores, phone, mail,
     * text messages and maps
     */
    public static boolean isTrustedExternalUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        switch (scheme) {
            case "market":
            case "tel":
            case "mailto":
            case "sms":
            case "geo":
                return true;
            default:
                return isUrlOnDomain(url, "play.google.com");
        }
    }

    // endregion

    // region cookies and network

    /**
     * @return the cookies the web views hold for the URL, or null
     */
    @Nullable
    public static String getCookies(@Nullable String url) {
        return url == null ? null : CookieManager.getInstance().getCookie(url);
    }

    /**
     * @param urlOrCookies a URL (its cookies are looked up) or a cookie string
     * @return the value for a Cookie request header, empty when there is none
     */
    @NonNull
    public static String getCookieHeader(@Nullable String urlOrCookies) {
        if (urlOrCookies == null) {
            return "";
        }
        if (urlOrCookies.startsWith("http://") || urlOrCookies.startsWith("https://")) {
            String cookies = getCookies(urlOrCookies);
            return cookies == null ? "" : cookies;
        }
        return urlOrCookies;
    }

    public static boolean isNetworkAvailable(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    // endregion

    // region web view content

    /**
     * Percent-encodes HTML for WebView.loadData with no encoding given.
     */
    @NonNull
    public static String encodeForLoadData(@Nullable String html) {
        return html == null ? "" : Uri.encode(html);
    }

    /**
     * Remembers a URI the app loads (the most recent ones are kept), for diagnostics.
     */
    public static synchronized void trackUri(@Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        trackedUris.addFirst(uri);
        while (trackedUris.size() > MAX_TRACKED_URIS) {
            trackedUris.removeLast();
        }
    }

    public static void registerUri(@Nullable Uri uri) {
        trackUri(uri);
    }

    // endregion
}
