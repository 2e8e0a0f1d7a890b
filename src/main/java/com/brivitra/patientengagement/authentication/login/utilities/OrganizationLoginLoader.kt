package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme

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
            // Builds the org from cached data only and returns at once. Fresher data arrives later
            // through the listener once loadRemoteResources completes.
            val org = OrganizationLogin(phonebook, false)

            // The JSON config takes precedence. The cached XML is used only when no JSON entry
            // exists for this language.
            val config = OrganizationLoginCacheUtil.getLoginConfigFromCache(context, org, language)
            if (config == null) {
                val configFile = OrganizationLoginCacheUtil.getLoginConfigXMLFromCache(context, org)
                if (configFile != null) {
                    applyConfig(org, configFile, language)
                }
            } else {
                applyConfig(org, context, config, language)
            }

            // The legacy theme cache is consulted only when the JSON config has no theme of its
            // own, so theme data in the config is never overridden.
            if (config == null || !config.hasThemeData()) {
                val theme = OrganizationLoginCacheUtil.getLoginThemeFromCache(context, org, language)
                if (theme != null) {
                    applyTheme(org, context, theme)
                }
            }

            // Runs after the cached values are applied, so the caller receives a filled-in org
            // while the remote load proceeds.
            org.loadRemoteResources(context, language, listener)

            return org
        }

        fun loadOrgData(
            context: Context,
            org: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            if (org.phonebookEntry.isAuthenticated) {
                // the org is an AuthenticatedServer, we can use the Configuration web service to get config data
                URLConfigurationWebServiceAPI.loadConfigFileFromIC(org.phonebookEntry.url, org.phonebookEntry.websiteName, {
                    OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, org, language, it)
                    // Storing runs before the !! check, so a null response clears the cache entry
                    // and then throws here.
                    applyConfig(org, context, it!!, language)
                    org.hasConfigData = true
                    if (!it.hasThemeData()) {
                        loadLegacyThemeData(context, org, language, listener)
                    } else {
                        org.hasBrandingData = true
                    }
                    listener.onOrgUpdated(org)
                }, {
                    // If the config service fails, only the legacy theme is still loaded; the
                    // config remains unset.
                    loadLegacyThemeData(context, org, language, listener)
                })
            } else {
                // otherwise the configuration XML is the only source of config data
                if (!org.phonebookEntry.title.isNullOrBlank()) {
                    // The phonebook title identifies the XML config file. On failure nothing is
                    // flagged, so hasConfigData stays unchanged.
                    URLConfigurationWebServiceAPI.loadConfigFile(org.phonebookEntry.title ?: "", object : URLConfigurationWebServiceAPI.ILoadingListener {
                        override fun onSuccess(configFile: LoginConfigurationFile) {
                            OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, org, configFile)
                            applyConfig(org, configFile, language)
                            org.hasConfigData = true
                            listener.onOrgUpdated(org)
                        }

                        override fun onFailure() {}
                    })
                } else {
                    // With no title, the org has no configuration. Both caches are cleared so
                    // stale data is not reapplied at the next start, and the org is still marked
                    // as loaded so listeners can stop waiting.
                    clearConfig(org)
                    OrganizationLoginCacheUtil.storeLoginConfigIntoCache(context, org, language, null)
                    OrganizationLoginCacheUtil.storeLoginConfigXMLIntoCache(context, org, null)
                    org.hasConfigData = true
                    listener.onOrgUpdated(org)
                }
                // For the XML path the theme is always fetched separately, in parallel with the
                // config request, so the listener may fire more than once.
                loadLegacyThemeData(context, org, language, listener)
            }
        }

        private fun loadLegacyThemeData(
            context: Context,
            org: OrganizationLogin,
            language: String,
            listener: IOrganizationUpdateListener
        ) {
            // Without a region no legacy theme can be fetched. The cached theme is cleared and
            // branding is marked complete so the org is not left waiting for it.
            if (!org.phonebookEntry.region.isNullOrBlank()) {
                IAuthenticationComponentHostingApplication.getInstance()
                    ?.loadLegacyThemeForServer(org.phonebookEntry, true, language, object : IAuthenticationComponentHostingApplication.IThemeListener {
                    override fun onThemeLoaded(theme: IPETheme) {
                        OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, org, language, theme)
                        applyTheme(org, context, theme)
                        org.hasBrandingData = true
                        listener.onOrgUpdated(org)
                    }

                    // On failure, hasBrandingData stays false and the listener is not called.
                    override fun onThemeFailed() {}
                })
            } else {
                OrganizationLoginCacheUtil.storeLoginThemeIntoCache(context, org, language, null)
                org.hasBrandingData = true
                listener.onOrgUpdated(org)
            }
        }
    }
}
