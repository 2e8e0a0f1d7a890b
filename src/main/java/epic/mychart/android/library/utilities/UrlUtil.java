package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

/**
 * Helpers for the web addresses the library opens: normalizing server addresses, editing query
 * parameters, collecting allowed hosts and clearing a site's session cookies.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** @return the address trimmed, with https:// in front when it has no scheme. */
    public static String normalizeUrl(@Nullable String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.contains("://")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }

    /** Adds the host of the address to hosts, unless it is there already. */
    public static void addHostFromUrl(@Nullable String url, List<String> hosts) {
        if (url == null || hosts == null) {
            return;
        }
        String host = Uri.parse(normalizeUrl(url)).getHost();
        if (host != null && !host.isEmpty()) {
            String lowerHost = host.toLowerCase(Locale.US);
            if (!hosts.contains(lowerHost)) {
                hosts.add(lowerHost);
            }
        }
    }

    /** @return the address with name=value added to its query. */
    public static Uri appendQueryParameter(Uri uri, String name, String value) {
        return uri.buildUpon().appendQueryParameter(name, value).build();
    }

    /** @return the address with the query parameter name set to value (added if it was absent). */
    public static Uri updateQueryParameter(@Nullable Uri uri, String name, String value) {
        if (uri == null) {
            return Uri.EMPTY;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean replaced = false;
        for (String parameter : uri.getQueryParameterNames()) {
            if (parameter.equals(name)) {
                if (!replaced) {
                    builder.appendQueryParameter(name, value);
                    replaced = true;
                }
            } else {
                for (String existing : uri.getQueryParameters(parameter)) {
                    builder.appendQueryParameter(parameter, existing);
                }
            }
        }
        if (!replaced) {
            builder.appendQueryParameter(name, value);
        }
        return builder.build();
    }

    /**
     * Expires every cookie the web view holds for the address.
     *
     * @param flush whether to write the change to storage at once
     */
    public static void clearSessionCookies(@Nullable String url, boolean flush) {
        if (url == null || url.isEmpty()) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                int equals = cookie.indexOf('=');
                String cookieName = (equals >= 0 ? cookie.substring(0, equals) : cookie).trim();
                if (!cookieName.isEmpty()) {
                    cookieManager.setCookie(url, cookieName + "=; Max-Age=0");
                }
            }
        }
        if (flush) {
            cookieManager.flush();
        }
    }
}
