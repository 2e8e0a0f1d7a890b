/*
 * Builds an OrganizationLogin from a phonebook entry and fills it first from cache, then from the
 * network. There are two configuration sources. Authenticated servers return a JSON
 * login-information response through the IC web service, and that response may include theme data.
 * All other orgs use a configuration XML file. When the JSON response has no theme data, or there
 * is no JSON, the theme comes from the legacy loader in the hosting application. Each network
 * result is written back through OrganizationLoginCacheUtil, sets hasConfigData or
 * hasBrandingData, and calls the listener, so one org can be reported several times. The extension
 * functions at the end copy each source onto the org, and both applyConfig versions clear it
 * first.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.BannerType
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeColorProvider
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider

/**
 * Helper class to load additional information pertaining to particular list of organizations.
 */
class OrganizationLoginLoader {
    companion object {
        fun getOrganizationLoginInstance(
            context: Context,
            phonebook: IPEPhonebookEntry,
            language: String,
            listener: IOrganizationUpdateListener
        ): OrganizationLogin {
            val org = OrganizationLogin(phonebook, false)

            // A cached JSON response for this language takes priority. The cached XML is used only
            // when no JSON entry exists.
            val config = OrganizationLoginCacheUtil.getLoginConfigFromCache(context, org, language)
            if (config == null) {
                val configFile = OrganizationLoginCacheUtil.getLoginConfigXMLFromCache(context, org)
                if (configFile != null) {
                    org.applyConfig(configFile, language)
                }
            } else {
                org.applyConfig(context, config, language)
            }

            // The cached legacy theme is used only when no JSON theme was applied, so it never
            // overwrites a theme built from the response.
            if (config == null || !config.hasThemeData()) {
                val theme = OrganizationLoginCacheUtil.getLoginThemeFromCache(context, org, language)
                if (theme != null) {
                    org.applyTheme(context, theme)
                }
            }

            // The org is returned at once with whatever the cache held. loadRemoteResources
            // receives the same listener.
            org.loadRemoteResources(context, language, listener)

            return org
        }

        fun loadOrgData(
            context: Context,
            org: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            // All callbacks below may arrive after this method returns. Each successful path ends
            // by calling listener.onOrgUpdated.
            if (org.phonebookEntry.isAuthenticated) {
                // the org is an AuthenticatedServer, we can use the Configuration web service to get config data
                URLConfigurationWebServiceAPI.loadConfigFileFromIC(org.phonebookEntry.url, org.phonebookEntry.websiteName, {
                    // A null response goes down the same path as the error callback: only the
                    // legacy theme is loaded, hasConfigData is not set, and the org is not
                    // changed.
                    if (it == null) {
                        loadLegacyThemeData(context, org, language, listener)
                        return@loadConfigFileFromIC
                    }
                    // Caches the response before applying it, so the next
                    // getOrganizationLoginInstance for this language starts from the same data.
                    OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, org, language, it)
                    // An empty response is handled like a failure above, so the cache entry is kept.
                    org.applyConfig(context, it, language)
                    org.hasConfigData = true
                    // Without theme data, branding comes from the legacy loader, which calls the
                    // listener separately. The listener therefore fires twice for this org.
                    if (!it.hasThemeData()) {
                        loadLegacyThemeData(context, org, language, listener)
                    } else {
                        org.hasBrandingData = true
                    }
                    listener.onOrgUpdated(org)
                }, {
                    // On a web service error the cached config stays, and only the legacy theme is
                    // tried.
                    loadLegacyThemeData(context, org, language, listener)
                })
            } else {
                // otherwise the configuration XML is the only source of config data
                if (!org.phonebookEntry.title.isNullOrBlank()) {
                    // The isNullOrBlank check above means the "" fallback is never used.
                    URLConfigurationWebServiceAPI.loadConfigFile(org.phonebookEntry.title ?: "", object : URLConfigurationWebServiceAPI.ILoadingListener {
                        override fun onSuccess(configFile: LoginConfigurationFile) {
                            OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, org, configFile)
                            org.applyConfig(configFile, language)
                            org.hasConfigData = true
                            listener.onOrgUpdated(org)
                        }

                        // A failure leaves the org, the cache and hasConfigData as they were, and
                        // the listener is not called.
                        override fun onFailure() {}
                    })
                } else {
                    // With no title there is no configuration source. The org and both cached
                    // config entries are cleared so stale data is not restored later, and config
                    // is still marked as loaded.
                    org.clearConfig()
                    OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, org, language, null)
                    OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, org, null)
                    org.hasConfigData = true
                    listener.onOrgUpdated(org)
                }
                // Runs for every non-authenticated org, whichever branch ran above. Because the
                // config and theme callbacks are independent, the order of listener calls depends
                // on which finishes first.
                loadLegacyThemeData(context, org, language, listener)
            }
        }

        private fun loadLegacyThemeData(
            context: Context,
            org: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            // The legacy theme is requested only when the entry has a region. If the hosting
            // application instance is null, nothing happens and the listener is not called.
            if (!org.phonebookEntry.region.isNullOrBlank()) {
                IAuthenticationComponentHostingApplication.getInstance()
                    ?.loadLegacyThemeForServer(org.phonebookEntry, true, language, object : IAuthenticationComponentHostingApplication.IThemeListener {
                    override fun onThemeLoaded(theme: IPETheme) {
                        OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, org, language, theme)
                        org.applyTheme(context, theme)
                        org.hasBrandingData = true
                        listener.onOrgUpdated(org)
                    }

                    // On failure, hasBrandingData is left unset and any cached theme is kept.
                    override fun onThemeFailed() {}
                })
            } else {
                // With no region there is no legacy theme. The cached theme is cleared and
                // branding is marked complete, so callers stop waiting for it.
                OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, org, language, null)
                org.hasBrandingData = true
                listener.onOrgUpdated(org)
            }
        }
    }
}

/**
 * Fills the org from a JSON response. It clears the existing info, sets the banner, adds features,
 * methods and support features in response order, and then builds a branded theme when the
 * response carries theme settings.
 */
internal fun OrganizationLogin.applyConfig(context: Context, config: GetLoginInformationResponse, language: String) {
    this.clearOutAllInfo()
    config.banner?.run {
        shortText?.let { setInfoBannerShortText(it) }
        longText?.let { setInfoBannerLongText(it, true) }
        feature?.let { setInfoBannerFeature(it) }
        // The banner type is set whenever a banner object exists, even if both texts are null.
        setBannerType(bannerTypeEnum)
    }

    config.features?.forEach { feature ->
        addLoginFeature(feature)
    }

    config.methods?.forEach { method ->
        addLoginMethod(method)
    }

    config.supportFeatures?.forEach { feature ->
        addSupportFeature(feature)
    }

    // Theme
    if (config.hasThemeData()) {
        val compositeThemeConfiguration = config.getThemeSettings()
        if (compositeThemeConfiguration != null) {
            val themeColorProvider = ThemeColorProvider(compositeThemeConfiguration)
            val themeAssetProvider = ThemeAssetProvider(compositeThemeConfiguration)
            // If the MyChartRef API is missing or createBrandedTheme returns null, no theme or
            // background URL is set.
            val myChartAPI = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            if (myChartAPI != null) {
                val theme = myChartAPI.createBrandedTheme(
                        language,
                        themeColorProvider,
                        themeAssetProvider,
                        StyleProvider.createRegularCardStyle(compositeThemeConfiguration),
                        StyleProvider.createInteractiveCardStyle(compositeThemeConfiguration),
                        StyleProvider.createTextStyles(compositeThemeConfiguration, themeColorProvider))
                if (theme != null) {
                    phonebookEntry.setTheme(theme)
                    this.setLoginTheme(LoginTheme(context, theme))
                    // The URL is the logo image key joined directly to the library file name. For
                    // example, "a/" and "b.png" give "a/b.png".
                    setBackgroundImageUrl(themeAssetProvider.getLogoImageKey() + themeAssetProvider.getLibraryFileName())
                }
            }
        }
    }
}

/**
 * Fills the org from the XML configuration. Each string is localized to the given language.
 * Support features and themes are not read from this source, so they remain cleared after
 * clearOutAllInfo.
 */
internal fun OrganizationLogin.applyConfig(config: LoginConfigurationFile, language: String) {
    this.clearOutAllInfo()
    config.infoBanner?.run {
        shortText?.let { setInfoBannerShortText(it.getString(language)) }
        longText?.let { setInfoBannerLongText(it.getString(language), false) }
        feature?.let { setInfoBannerFeature(LoginFeature(it, language)) }
        // isWarningBanner selects WARNING, and any other banner is shown as INFO.
        setBannerType(if (isWarningBanner) BannerType.WARNING else BannerType.INFO)
    }

    // The XML wraps each list in an object, so the entries are read from its features property.
    config.features?.let { features ->
        features.features.forEach { feature ->
            addLoginFeature(LoginFeature(feature, language))
        }
    }

    config.loginMethods?.let { loginMethods ->
        loginMethods.features.forEach { method ->
            addLoginMethod(LoginMethod(method, language))
        }
    }
}

/**
* Sets the login theme and background image from the given theme.
*/
internal fun OrganizationLogin.applyTheme(context: Context, theme: IPETheme) {
    this.setLoginTheme(LoginTheme(context, theme))
    // Replaces any background URL set earlier by applyConfig with the one from the theme.
    this.setBackgroundImageUrl(theme.backgroundImageUrl)
}

/**
 * Clears out all data stored in the object.
*/
internal fun OrganizationLogin.clearConfig() {
    // loadOrgData calls this when an org has no title. It does not touch the cache entries, which
    // the caller clears separately.
    this.clearOutAllInfo()
}
