/*
 * Contract for deep-link handling: reading the scheme and host, parsing or building IDeepLink
 * objects from URIs, strings or feature identifiers, handling links in a context or inside a
 * fragment container, and keeping a pending link plus state that can be reset or cleared.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The deeplink component API for deeplink related tasks
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {

    String getDeepLinkScheme();

    String getDeepLinkHost();

    /**
     * Lets callers ask whether a URL can be handled before they pass it to a handle method.
     */
    boolean canHandleUrl(Context context, String url);

    boolean handleDeepLink(Context context, IDeepLink deepLink);

    boolean handleDeepLinkInFragment(Context context, IDeepLink deepLink, Integer containerId, Fragment fragment);

    boolean handleUrlWithParams(Context navigationContext, String deepLinkUrl, Map params);

    /**
     * Takes the same inputs as handleUrlWithParams plus a filter set; both use raw Map and Set
     * types.
     */
    boolean handleUrlWithFilter(Context context, String url, Map params, Set filter);

    void resetDeepLinkState();

    void clearDeepLinks();

    Intent buildDeepLinkIntent(String deepLinkUrl, Context context);

    IDeepLink getPendingDeepLink();

    /**
     * Access is judged for a URL together with a person, so the result depends on the user as well
     * as the link.
     */
    ComponentAccessResult checkDeepLinkAccess(String deepLinkUrl, IPEPerson user);

    IDeepLink createDeepLinkWithParams(DeepLinkFeatureIdentifier featureIdentifier, HashMap deepLinkContent, Boolean urlContentEncoded);

    IDeepLink parseDeepLink(Uri uri);

    IDeepLink createDeepLinkFromString(String deeplinkUrl);

    /**
     * Takes the same feature and content as createDeepLinkWithParams, but without the encoding
     * flag.
     */
    IDeepLink createDeepLink(DeepLinkFeatureIdentifier featureIdentifier, HashMap deepLinkContent);

}
