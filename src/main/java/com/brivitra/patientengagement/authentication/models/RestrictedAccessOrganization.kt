/*
 * Presents a signed-in user and a phonebook entry as an organization. Name, id and website come
 * from the phonebook entry, while allowed hosts and feature checks come from the user. The theme
 * is read from AuthSession on each call. Calls it cannot serve, such as images, custom strings and
 * the license check, are reported through ErrorUtil and answered with null, an empty string or
 * false, so callers get a value instead of an exception.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.AuthSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.ErrorUtil

/**
 * Both properties are mutable, so replacing user or phonebookEntry changes every later answer
 * without rebuilding the object.
 */
class RestrictedAccessOrganization(var user: MyChartUser, var phonebookEntry: IPEPhonebookEntry): IPEOrganization {

    override fun getMyChartBrandName(): String {
        return phonebookEntry.getMyChartBrandName()
    }

    override fun getIdentifier(): String {
        return phonebookEntry.getOrgId()
    }

    override fun getBaseImageUrlPath(): String? {
        ErrorUtil.reportUnsupportedCall()
        return null
    }

    override fun getWebsiteName(): String? {
        return phonebookEntry.getWebsiteName()
    }

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString): String {
        ErrorUtil.reportUnsupportedCall()
        return ""
    }

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString, parameters: Map<String, String>): String {
        ErrorUtil.reportUnsupportedCall()
        return ""
    }

    override fun getHasAcordexLicense(): Boolean {
        ErrorUtil.reportUnsupportedCall()
        return false
    }

    /**
     * Copies the user's allowed hosts into a new list, so callers can change the result without
     * touching the user's own collection.
     */
    fun getOrganizationAllowedHosts(): ArrayList<String> {
        return ArrayList(user.allowedHosts)
    }

    override fun getBrandLogo(context: Context, listener: IImageLoaderListener, useDarkLogo: Boolean) {
        ErrorUtil.reportUnsupportedCall()
    }

    override fun getBrandHeader(context: Context, listener: IImageLoaderListener) {
        ErrorUtil.reportUnsupportedCall()
    }

    /**
     * Not stored here, so this returns whatever theme the session holds at call time, which may be
     * null.
     */
    override fun getTheme(): IPETheme? {
        return AuthSession.theme
    }

    override fun getOrganizationName(): String? {
        // Maps a null organization name to an empty string, so this does not return null despite
        // the nullable type.
        return phonebookEntry.getOrganizationName() ?: ""
    }

    /**
     * Each feature is answered from the user's year-specific service lists. The four features in
     * the grouped branch all depend on the single 2021 prelogin COVID status service, and any
     * feature not listed returns false.
     */
    override fun isFeatureAvailable(supportedFeature: SupportedFeature): Boolean {
        when (supportedFeature) {
            SupportedFeature.HAPPY_TOGETHER -> return user.available2017Features.contains(EpicServicesAvailable2017.HAPPY_TOGETHER)
            SupportedFeature.COVID_STATUS -> return user.available2020Features.contains(EpicServicesAvailable2020.COVID_STATUS)
            SupportedFeature.PRELOGIN_COVID_STATUS,
            SupportedFeature.COVID_VACCINE_RECONCILIATION,
            SupportedFeature.COVID_STATUS_ALWAYS_ON,
            SupportedFeature.COVID_TEST_RESULTS
            -> return user.available2021Features.contains(EpicServicesAvailable2021.PRELOGIN_COVID_STATUS)
            else ->  return false
        }
    }

    override fun shouldSuppressHomepageOnboarding(context: Context): Boolean {
        ErrorUtil.reportUnsupportedCall()
        return false
    }

}
