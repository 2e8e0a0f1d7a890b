/*
 * Caches three kinds of per-organization login data in one private SharedPreferences file and
 * reads them back. These are the JSON login-information response, the configuration XML and the
 * theme. Each key is a fixed prefix joined to the orgId, and the JSON and theme keys also add the
 * language. Each store method removes its key when given null, and writes with commit so the data
 * is on disk before it returns. Each reader returns null when the key is missing or blank. Theme
 * strings are converted through the hosting application singleton, so theme caching does nothing
 * useful when that instance is absent.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.annotation.SuppressLint
import android.content.Context
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

class OrganizationLoginCacheUtil {
    companion object {
        private const val ORG_DATA_CACHE = "OrganizationLoginLoader.OrgCache"
        private const val ORG_LOGIN_CONFIG_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigCacheKey"
        private const val ORG_LOGIN_CONFIG_XML_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigXMLCacheKey"
        private const val ORG_LOGIN_THEME_CACHE_KEY = "OrganizationLoginLoader.OrgLoginThemeCacheKey"

        /**
         * The parts are joined with no separator: orgId "ABC" and language "en" give
         * "OrganizationLoginLoader.OrgLoginConfigCacheKeyABCen".
         */
        private fun getOrgLoginConfigCacheKey(orgId: String, language: String) = ORG_LOGIN_CONFIG_CACHE_KEY + orgId + language
        private fun getOrgLoginConfigXMLCacheKey(orgId: String) = ORG_LOGIN_CONFIG_XML_CACHE_KEY + orgId
        private fun getOrgLoginThemeCacheKey(orgId: String, language: String) = ORG_LOGIN_THEME_CACHE_KEY + orgId + language

        /**
         * Returns the response cached for this org and language, or null when nothing is stored. A
         * stored string that Gson cannot parse is not caught here.
         */
        fun getLoginConfigFromCache(context: Context, org: OrganizationLogin, language: String): GetLoginInformationResponse? {
            val sp = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val configJson = sp.getString(getOrgLoginConfigCacheKey(org.orgId, language), null)
            return if (!StringUtils.isBlank(configJson)) {
                GsonUtil.createGson().fromJson(configJson, GetLoginInformationResponse::class.java)
            } else null
        }

        fun getLoginConfigXMLFromCache(context: Context, org: OrganizationLogin): LoginConfigurationFile? {
            val sp = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val config = sp.getString(getOrgLoginConfigXMLCacheKey(org.orgId), null)
            return if (!StringUtils.isBlank(config)) {
                // The !! relies on isBlank reporting null as blank. The stored text is turned back
                // into a byte stream and parsed again by ConfigurationFileProcessor, with an empty
                // map as the second argument.
                ConfigurationFileProcessor().getResponse(config!!.toByteArray().inputStream(), emptyMap<Any, Any>())
            } else null
        }

        fun getLoginThemeFromCache(context: Context, org: OrganizationLogin, language: String): IPETheme? {
            val sp = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val themeString = sp.getString(getOrgLoginThemeCacheKey(org.orgId, language), null)
            return if (!StringUtils.isBlank(themeString)) {
                // A missing hosting application instance yields null, which looks the same to
                // callers as a cache miss.
                IAuthenticationComponentHostingApplication.getInstance()?.convertLegacyCacheStringToTheme(themeString)
            } else null
        }

        @SuppressLint("ApplySharedPref")
        fun storeLoginConfigIntoCache(context: Context, org: OrganizationLogin, language: String, config: GetLoginInformationResponse?) {
            val editor = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE).edit()

            // A null config deletes the entry, so a later getLoginConfigFromCache for this org and
            // language returns null.
            if (config == null) {
                editor.remove(getOrgLoginConfigCacheKey(org.orgId, language))
            } else {
                editor.putString(getOrgLoginConfigCacheKey(org.orgId, language), GsonUtil.createGson().toJson(config))
            }

            editor.commit()
        }

        @SuppressLint("ApplySharedPref")
        fun storeLoginConfigXMLIntoCache(context: Context, org: OrganizationLogin, configFile: LoginConfigurationFile?) {
            val editor = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE).edit()

            if (configFile == null) {
                editor.remove(getOrgLoginConfigXMLCacheKey(org.orgId))
            } else {
                // Stores cacheString, which getLoginConfigXMLFromCache later feeds back into
                // ConfigurationFileProcessor, so the two formats must stay compatible.
                editor.putString(getOrgLoginConfigXMLCacheKey(org.orgId), configFile.cacheString)
            }

            editor.commit()
        }

        @SuppressLint("ApplySharedPref")
        fun storeLoginThemeIntoCache(context: Context, org: OrganizationLogin, language: String, theme: IPETheme?) {
            val editor = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE).edit()

            if (theme == null) {
                editor.remove(getOrgLoginThemeCacheKey(org.orgId, language))
            } else {
                // If the hosting application is absent, the value passed is null. Android's
                // SharedPreferences treats putString with null as a remove, so the theme entry is
                // cleared.
                editor.putString(getOrgLoginThemeCacheKey(org.orgId, language), IAuthenticationComponentHostingApplication.getInstance()?.getLegacyCacheStringForTheme(theme))
            }

            editor.commit()
        }
    }
}
