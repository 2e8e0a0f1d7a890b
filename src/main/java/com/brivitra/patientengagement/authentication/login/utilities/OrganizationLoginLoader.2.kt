package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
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
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.models.ThemeAssetProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeColorProvider
import com.brivitra.patientengagement.core.session.theme.styles.StyleProvider

/**
 * Fills this login from a server response. Earlier data is wiped first, so a section missing from
 * the response (null banner, features, methods or support features) leaves that part empty rather
 * than stale.
 */
internal fun OrganizationLogin.applyConfig(context: Context, config: GetLoginInformationResponse, language: String) {
    this.clearOutAllInfo()
    config.banner?.run {
        shortText?.let { setInfoBannerShortText(it) }
        // The second argument is true here and false for the configuration-file variant; the two
        // sources flag their long banner text differently.
        longText?.let { setInfoBannerLongText(it, true) }
        feature?.let { setInfoBannerFeature(it) }
        setBannerType(bannerType)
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
        // Theme data can be present yet yield no settings; the theme is then skipped and any theme
        // set before this call is kept.
        if (compositeThemeConfiguration != null) {
            val themeColorProvider = ThemeColorProvider(compositeThemeConfiguration)
            val themeAssetProvider = ThemeAssetProvider(compositeThemeConfiguration)
            // The branded theme needs the MyChartRef component; if it is not registered, no theme
            // is applied and the rest of the config still stands.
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
                    // The phonebook entry gets the same theme object as the login screen, so both
                    // show the same branding.
                    phonebookEntry.theme = theme
                    this.setLoginTheme(LoginTheme(context, theme))
                    // The background URL is the logo image key with the library file name appended
                    // directly, with no separator added.
                    setBackgroundImageUrl(themeAssetProvider.logoImageKey + themeAssetProvider.libraryFileName)
                }
            }
        }
    }
}

/**
 * Fills this login from a local configuration file, resolving each localized string for the given
 * language. This variant never sets a theme, support features or a background image.
 */
internal fun OrganizationLogin.applyConfig(config: LoginConfigurationFile, language: String) {
    this.clearOutAllInfo()
    config.infoBanner?.run {
        shortText?.let { setInfoBannerShortText(it.getString(language)) }
        longText?.let { setInfoBannerLongText(it.getString(language), false) }
        feature?.let { setInfoBannerFeature(LoginFeature(it, language)) }
        // The file only carries a warning flag, so any banner that is not a warning is shown as
        // INFO.
        setBannerType(if (isWarningBanner) BannerType.WARNING else BannerType.INFO)
    }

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
    this.setBackgroundImageUrl(theme.backgroundImageUrl)
}

/**
 * Clears out all data stored in the object.
*/
internal fun OrganizationLogin.clearConfig() {
    this.clearOutAllInfo()
}
