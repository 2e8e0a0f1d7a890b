/*
 * Opens a URL, after tracking is applied to it, either in a Custom Tab with the given toolbar
 * colours or, when no Custom Tabs package is found, in DhWebViewActivity. The tracked URL feeds
 * both paths, but only the Custom Tab path adds a missing scheme.
 */
package com.ixlato.lib.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.ixlato.lib.analytics.tracker.DhTrackerSingleton

object DhCustomTabHelper {
    @JvmStatic
    fun launchCustomTabOrFallback(context: Context, url: String, toolbarColor: Int = R.color.dh_color_toolbar, toolbarSecondaryColor: Int = R.color.dh_color_toolbar_accent) {
        val trackedUrl = DhTrackerSingleton.applyTrackingOnUrl(url)
        
        val packageNameToUse = CustomTabsHelper.getPackageNameToUse(context)
        // A null or empty package name means no Custom Tabs provider was found, so the in-app web
        // view activity opens the URL instead.
        if (packageNameToUse.isNullOrEmpty()) {
            context.startActivity(DhWebViewActivity.getLaunchIntent(context, trackedUrl, null, null))
        } else {
            val intentBuilder = CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, toolbarColor))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, toolbarSecondaryColor))
                    .build())

            val customTabsIntent = intentBuilder.build()
            // This assignment replaces any flags the builder set, and NEW_TASK lets the launch
            // start from a Context that is not an Activity.
            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            customTabsIntent.launchUrl(context, Uri.parse(maybePrependProtocol(trackedUrl)))
        }
    }

    private fun maybePrependProtocol(url: String): String {
        return if (url.startsWith("http") || url.startsWith("https")) url else "http://$url"
    }
}
