package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.StringUtils

/**
 * One organization on the login screen: its phonebook entry with the login configuration (info
 * banner, features, login methods, support options) and the branding loaded for it.
 */
class OrganizationLogin(val phonebookEntry: IPEPhonebookEntry, val isSelfSubmitted: Boolean) {

    /** How the last login with this organization was attempted. */
    enum class LoginAttemptType {
        UsernamePassword,
        Token,
        OAuthToken,
        Biometric,
        Passcode
    }

    var lastAttemptType: LoginAttemptType? = null
    var hasConfigData = false
    var hasBrandingData = false

    private var infoBannerShortText: String? = null
    private var infoBannerLongText: String? = null
    private var isInfoBannerLongTextHtml = false
    private var infoBannerFeature: LoginFeature? = null
    private var bannerType: BannerType = BannerType.UNKNOWN
    private val loginFeatures = ArrayList<LoginFeature>()
    private val loginMethods = ArrayList<LoginMethod>()
    private val supportFeatures = ArrayList<LoginFeature>()
    private var loginTheme: LoginTheme? = null
    private var backgroundImageUrl: String? = null

    val orgId: String
        get() = phonebookEntry.orgId

    val orgName: String?
        get() = phonebookEntry.organizationName

    /** Drops the configuration and branding applied so far. */
    fun clearOutAllInfo() {
        infoBannerShortText = null
        infoBannerLongText = null
        isInfoBannerLongTextHtml = false
        infoBannerFeature = null
        bannerType = BannerType.UNKNOWN
        loginFeatures.clear()
        loginMethods.clear()
        supportFeatures.clear()
        loginTheme = null
        backgroundImageUrl = null
    }

    fun setInfoBannerShortText(text: String) {
        infoBannerShortText = text
    }

    fun getInfoBannerShortText(): String? = infoBannerShortText

    /** @param isHtml whether the text is HTML (the server's text is; the configuration file's is not) */
    fun setInfoBannerLongText(text: String, isHtml: Boolean) {
        infoBannerLongText = text
        isInfoBannerLongTextHtml = isHtml
    }

    fun getInfoBannerLongText(): String? = infoBannerLongText

    fun isInfoBannerLongTextHtml(): Boolean = isInfoBannerLongTextHtml

    fun setInfoBannerFeature(feature: LoginFeature) {
        infoBannerFeature = feature
    }

    fun getInfoBannerFeature(): LoginFeature? = infoBannerFeature

    fun setBannerType(type: BannerType) {
        bannerType = type
    }

    fun getBannerType(): BannerType = bannerType

    fun addLoginFeature(feature: LoginFeature) {
        loginFeatures.add(feature)
    }

    fun getLoginFeatures(): List<LoginFeature> = loginFeatures

    fun addLoginMethod(method: LoginMethod) {
        loginMethods.add(method)
    }

    fun getLoginMethods(): List<LoginMethod> = loginMethods

    fun addSupportFeature(feature: LoginFeature) {
        supportFeatures.add(feature)
    }

    fun getSupportFeatures(): List<LoginFeature> = supportFeatures

    fun hasSupportOptions(): Boolean = supportFeatures.isNotEmpty()

    fun setLoginTheme(theme: LoginTheme) {
        loginTheme = theme
    }

    /** The organization's branded login theme, or one built from its phonebook entry until that loads. */
    fun getLoginTheme(context: Context): LoginTheme =
        loginTheme ?: LoginTheme(context, phonebookEntry).also { loginTheme = it }

    fun setBackgroundImageUrl(url: String?) {
        backgroundImageUrl = url
    }

    /** The login screen background, or null when the organization has none. */
    fun getBackgroundImage(): IImageDataSource? =
        StringUtils.nullIfBlank(backgroundImageUrl)?.let { url -> IImageDataSource { url } }

    /** The organization's logo. */
    fun getOrgLogo(context: Context): IImageDataSource = IImageDataSource { phonebookEntry.logoUrl }

    /** What the organization calls the username. */
    fun getUsernameText(context: Context): String = context.getString(R.string.wp_login_username_text)

    /** What the organization calls the password. */
    fun getPasswordText(context: Context): String = context.getString(R.string.wp_login_password_text)

    /** Loads the login configuration and branding from the organization's server; [listener] hears of each update. */
    fun loadRemoteResources(context: Context, language: String, listener: IOrganizationUpdateListener) {
        OrganizationLoginLoader.loadOrgData(context, this, language, listener)
    }

    companion object {
        /** The login of the one organization a self-submitted (branded) app serves. */
        @JvmStatic
        fun getSelfSubmittedInstance(phonebookEntry: IPEPhonebookEntry): OrganizationLogin =
            OrganizationLogin(phonebookEntry, true)
    }
}
