/*
 * Keeps API settings in encrypted shared preferences, with each property reading and writing its
 * own key synchronously through commit. baseUrl and apiKey fall back to companion defaults, and
 * myChartSamlAuthUrl to the build's SAML page, when nothing is stored, while authToken and acceptLanguage read back null. isWhiteListedUrl decides
 * which request URLs may receive app headers, and clear wipes every stored key at once.
 */
package com.ixlato.app.enterprise.api

import android.content.Context

import com.ixlato.app.enterprise.BuildConfig

import com.ixlato.lib.rx.preferences.encrypted.RxEncryptedSharedPreferences

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AppApiProvider(
    context: Context
) : RxEncryptedSharedPreferences(context, NAME_API_PROVIDER), ApiProvider {

    /**
     * The setter stores the root as given and the getter appends the suffix on each read, so
     * storing X reads back as X/api/.
     */
    override var baseUrl: String
        get() = preferences.getString(KEY_BASE_URL, null)?.buildUrl() ?: DEFAULT_BASE_URL.buildUrl()
        set(value) {
            preferences.edit().putString(KEY_BASE_URL, value).commit()
        }

    override var authToken: String?
        get() = preferences.getString(KEY_AUTH_TOKEN, null)
        set(value) {
            preferences.edit().putString(KEY_AUTH_TOKEN, value).commit()
        }

    override var acceptLanguage: String?
        get() = preferences.getString(KEY_ACCEPT_LANGUAGE, null)
        set(value) {
            preferences.edit().putString(KEY_ACCEPT_LANGUAGE, value).commit()
        }

    override var apiKey: String
        get() = preferences.getString(KEY_API_KEY, null) ?: DEFAULT_API_KEY
        set(value) {
            preferences.edit().putString(KEY_API_KEY, value).commit()
        }

    override var myChartSamlAuthUrl: String
        get() = preferences.getString(KEY_MY_CHART_SAML_AUTH_URL, null) ?: BuildConfig.MY_CHART_SAML_AUTH_URL
        set(value) {
            preferences.edit().putString(KEY_MY_CHART_SAML_AUTH_URL, value).commit()
        }

    private fun String.buildUrl(): String = "$this/api/"

    override fun getHeaders(url: String): Map<String, String> = emptyMap()
    override fun enabledLogging(): Boolean = false

    /**
     * A URL passes if it begins with the full base URL, including its /api/ suffix. Otherwise an
     * unparseable URL fails, and a parsed one passes only when its host is the fixed domain or a
     * subdomain of it. The leading dot keeps hosts that merely end in the same letters from
     * matching.
     */
    override fun isWhiteListedUrl(url: String): Boolean {
        if (url.startsWith(baseUrl)) return true
        val host = url.toHttpUrlOrNull()?.host ?: return false
        return host == "vendor.example" || host.endsWith(".vendor.example")
    }

    override fun clear() {
        preferences.edit().clear().commit()
    }

    companion object {
        private const val NAME_API_PROVIDER: String = "api_provider_prefs"

        private const val KEY_BASE_URL: String = "base_url"
        private const val KEY_AUTH_TOKEN: String = "auth_token"
        private const val KEY_ACCEPT_LANGUAGE: String = "accept_language"
        private const val KEY_API_KEY: String = "api_key"
        private const val KEY_MY_CHART_SAML_AUTH_URL: String = "my_chart_saml_auth_url"

        private const val DEFAULT_BASE_URL: String = "https://e1.vendor.example"
        private const val DEFAULT_API_KEY: String = "YOUR_API_KEY"
    }
}
