/*
 * Bundles build identification and reporting switches into one value, filled by create from fixed
 * literals plus the running app's package name.
 */
package com.ixlato.app.enterprise.debug

import android.content.Context

data class VersionInfo(
    val version: String,
    val versionCode: String,
    val gitSha: String,
    val packageName: String,
    val reportCrashes: Boolean,
    val sendFirebaseAnalytics: Boolean,
    val sendGeminiAnalytics: Boolean,
    val epicVersion: String,
    val apiVersion: String,
) {
    companion object {
        /**
         * Only packageName comes from the context, and every other field is a literal, so calls
         * with contexts from the same app return equal instances.
         */
        fun create(context: Context) =
            VersionInfo(
                version = "9.21.0.10128",
                versionCode = "74129",
                gitSha = "7cd412a8d",
                packageName = context.packageName,
                reportCrashes = true,
                sendFirebaseAnalytics = false,
                sendGeminiAnalytics = false,
                epicVersion = "prod",
                apiVersion = "api"
            )
    }
}
