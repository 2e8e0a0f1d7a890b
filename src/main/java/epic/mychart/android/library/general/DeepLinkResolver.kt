/*
 * Resolves MyChart deep-link URLs into a feature type, an activity identifier, an Intent, or a
 * list of web parameters. Most paths run through deepLinkFeature: identifiersFor picks an activity
 * identifier from the link, featureFor turns it into a base feature, and deepLinkFeature then
 * narrows that feature using query parameters and what the current session offers. Because WPUser
 * and LoginTokenManager are read on each call, the same URL can resolve differently for different
 * users or sessions. paramsFor copies the query string and then applies feature-specific
 * additions, merging names case-insensitively.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.healthsummary.HealthSummaryType
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.webapp.LoginTokenManager
import epic.mychart.android.library.webapp.Parameter

/**
 * Holds no instance state; every member lives in the companion object, and only resolveFeatureType
 * is exposed to Java as a static method.
 */
class DeepLinkResolver {

    /**
     * Helper methods for resolving and handling deep links in MyChart.
     */
    companion object DeepLinkHelper {

        @JvmStatic
        fun resolveFeatureType(deepLinkUrl: String): BaseFeatureType {
            // Wraps the raw string in a DeepLink so string callers get the same resolution as
            // DeepLink callers.
            return deepLinkFeature(DeepLink(deepLinkUrl))
        }

        /**
         * Returns null in any of four cases: invalid URL, external or feature-module link, no
         * current person, or an access check other than ACCESS_ALLOWED. Otherwise the resolved
         * feature builds the Intent and then adjusts it through modifyIntent.
         */
        fun intentFor(deepLink: DeepLink, context: Context): Intent? {
            if (!deepLink.isValidUrl()) return null
            if (deepLink.isExternalFeature || deepLink.isFromFeatureModule) return null

            val currentPerson = WPUser.currentPerson ?: return null

            return if (DeepLinkManager.checkAccessForLink(deepLink, currentPerson) == AccessResult.ACCESS_ALLOWED) {
                val featureIdentifier = deepLinkFeature(deepLink)
                val intent = DeepLinkManager.createIntentForLink(context, featureIdentifier, deepLink)
                // apply returns the intent it modified, and a null intent from DeepLinkManager
                // stays null.
                intent?.apply { featureIdentifier.modifyIntent(this, context) }
            } else {
                null
            }
        }

        /**
         * Query parameters are copied first and feature-specific values are applied afterwards, so
         * a later value replaces a same-named one. For example, a health summary link whose URL
         * contains the immunizations feature string and also carries tab=x ends up with tab set to
         * the immunizations value.
         */
        fun paramsFor(deepLink: DeepLink): ArrayList<Parameter> {
            val uri = Uri.parse(deepLink.url)
            val params = arrayListOf<Parameter>()
            val featureIdentifier = resolveFeatureType(deepLink.url)
            val normalizedUrl = TextHelper.normalizeString(deepLink.url)

            // Continue allowing other parameters to be specified.
            if (uri != null) {
                // For "?Tab=a&tab=b" both names appear; the first adds Tab=a, and the second finds
                // Tab case-insensitively and changes its value to "b", keeping the name "Tab".
                uri.queryParameterNames?.forEach { paramKey ->
                    addOrReplaceParameter(params, Parameter(paramKey, uri.getQueryParameter(paramKey)))
                }
            }

            // Feature-specific deep link adjustments.
            when (featureIdentifier) {
                // The substring checks run in a fixed order (immunizations, allergies, health
                // issues), so at most one tab is set and the first match wins. This is also the
                // path taken when deepLinkFeature downgrades a specific feature to HEALTH_SUMMARY.
                BaseFeatureType.HEALTH_SUMMARY -> {
                    // Specify the tab to show for the deep link.
                    if (normalizedUrl!!.contains(MyChartActivityIdentifiers.IMMUNIZATIONS.featureString!!)) {
                        addOrReplaceParameter(params, Parameter("tab", HealthSummaryType.Immunizations.urlQueryParameter))
                    }
                    else if (normalizedUrl.contains(MyChartActivityIdentifiers.ALLERGIES.featureString!!)) {
                        addOrReplaceParameter(params, Parameter("tab", HealthSummaryType.Allergies.urlQueryParameter))
                    }
                    else if (normalizedUrl.contains(MyChartActivityIdentifiers.HEALTH_ISSUES.featureString!!)) {
                        addOrReplaceParameter(params, Parameter("tab", HealthSummaryType.HealthIssues.urlQueryParameter))
                    }
                }
                BaseFeatureType.FUTURE_APPOINTMENT -> {
                    // "csn" parameter should be interpreted as "ecsn".
                    uri.queryParameterNames.forEach { paramKey ->
                        if (paramKey.equals("csn", ignoreCase = true)) {
                            // Only a csn value that does not parse as a Long is copied to ecsn. A
                            // numeric csn=123 stays only as csn, while csn=abc keeps csn and also
                            // adds ecsn=abc.
                            if (uri.getQueryParameter(paramKey)?.toLongOrNull() == null)
                                addOrReplaceParameter(params, Parameter("ecsn", uri.getQueryParameter(paramKey)))
                        }
                    }

                    // Start video visit parameter.
                    if (isFeatureMatch(deepLink, DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString)) {
                        // The whole feature of the link must equal the start-video-visit string,
                        // ignoring case; a substring match is not enough.
                        addOrReplaceParameter(params, Parameter("startVideoVisit", "true"))
                    }
                }
                BaseFeatureType.PAST_APPOINTMENT -> {
                    // Show the notes view for this appointment.
                    if (matchesAnyFeature(
                            deepLink,
                            DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
                            DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
                        )
                    ) {
                        // Either of the two notes feature strings triggers the same submode.
                        addOrReplaceParameter(params, Parameter("submode", "notes"))
                    }
                }
                else -> {}
            }

            return params
        }

        fun identifiersFor(deepLink: DeepLink): MyChartActivityIdentifiers? {
            // For standardreport links the lookup uses the whole URL without its scheme instead of
            // the bare feature name. Either lookup may return null, which deepLinkFeature treats
            // as UNSUPPORTED.
            return if ("standardreport".equals(deepLink.getFeature(), ignoreCase = true)) {
                MyChartActivityIdentifiers.fromFeatureString(deepLink.stripScheme().url)
            } else {
                MyChartActivityIdentifiers.fromFeatureString(deepLink.getFeature())
            }
        }

        fun featureOf(deepLink: IWPDeepLink): BaseFeatureType {
            // Converts the API-facing interface into a DeepLink so it resolves the same way as
            // internal links.
            return deepLinkFeature(DeepLink.fromNonNullWPDeepLink(deepLink))
        }

        fun toMap(deepLinkUrl: String): Map<String, Any?> {
            val deepLink = DeepLink(deepLinkUrl)
            // With map plus, entries on the right win, so a query parameter named url or feature
            // is overwritten. The url entry holds the DeepLink object itself, not the string.
            return deepLink.buildParams() + mapOf(
                "url" to deepLink,
                "feature" to deepLink.getFeature()
            )
        }

        fun apiActivityFor(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Falls back to Undefined when the chain yields null, for example when no activity
            // identifier matches the link.
            return identifiersFor(deepLink)?.getApiActivity(deepLink) ?: WPAPIActivityIdentifier.Undefined()
        }

        /**
         * Returns the [BaseFeatureType] that this [deepLink] most directly maps to.
         */
        fun deepLinkFeature(deepLink: DeepLink): BaseFeatureType {
            // Invalid URLs return before any session or access state is read.
            if (!deepLink.isValidUrl()) return BaseFeatureType.UNSUPPORTED

            val identifier = identifiersFor(deepLink) ?: MyChartActivityIdentifiers.UNSUPPORTED
            when (val feature = featureFor(identifier)) {
                // ALLERGIES, HEALTH_ISSUES and IMMUNIZATIONS each need both the MO_HEALTH_SUMMARY
                // service and the HEALTHSUMMARY security point. If either is missing they fall
                // back to HEALTH_SUMMARY, and paramsFor then selects the tab.
                BaseFeatureType.ALLERGIES -> {
                    // Use the specific feature only if the mobile optimized health summary is available to the person.
                    return if (WPUser.isFeatureAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY)
                        && MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", WPUser.currentPerson)) {
                        feature
                    } else {
                        BaseFeatureType.HEALTH_SUMMARY
                    }
                }
                BaseFeatureType.HEALTH_ISSUES -> {
                    return if (WPUser.isFeatureAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY)
                        && MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", WPUser.currentPerson)) {
                        feature
                    } else {
                        BaseFeatureType.HEALTH_SUMMARY
                    }
                }
                BaseFeatureType.IMMUNIZATIONS -> {
                    return if (WPUser.isFeatureAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY)
                        && MyChartPerson.hasSecurityPoint("HEALTHSUMMARY", WPUser.currentPerson)) {
                        feature
                    } else {
                        BaseFeatureType.HEALTH_SUMMARY
                    }
                }
                // Names are compared case-insensitively, and a blank account or messageInfo does
                // not count. ?account=7 goes to billing, ?messageInfo=x&from=Billing goes to
                // billing, and ?messageInfo=x alone keeps the normal view.
                BaseFeatureType.GET_CUSTOMER_SERVICE -> {
                    // Check to see if this goes to the normal CS view vs the billing one
                    var hasMessageInfo = false
                    val uri = Uri.parse(deepLink.url)
                    var hasAccount = false
                    var isBilling = false
                    val paramNames = uri?.queryParameterNames
                    if (uri != null && paramNames != null) {
                        paramNames.forEach { name ->
                            val value = uri.getQueryParameter(name)
                            if (name.lowercase() == "account") {
                                if (!StringUtils.isBlank(value)) {
                                    hasAccount = true
                                }
                            } else if (name.lowercase() == "messageinfo") {
                                if (!StringUtils.isBlank(value)) {
                                    hasMessageInfo = true
                                }
                            } else if (name.lowercase() == "from" && "billing".equals(value, ignoreCase = true)
                            ) {
                                    isBilling = true
                            }
                        }
                    }

                    // An account parameter, or message info from billing, goes to the billing view
                    return if (hasAccount || (hasMessageInfo && isBilling)) BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE else feature
                }
                // Unlike the customer service branch, names and the workflow value are matched
                // with exact case, and tktId counts even when empty. Priority is tktId, then
                // workflow=ticket, then csn, so ?csn=5&workflow=ticket gives SCHEDULING_TICKETS.
                BaseFeatureType.WEB_SCHEDULE_APPOINTMENT -> {
                    // Decide between ticket scheduling, the tickets view, rescheduling or plain scheduling.
                    var hasCsn = false
                    var isTicketWorkflow = false
                    var hasTktId = false
                    val uri = Uri.parse(deepLink.url)
                    val paramNames = uri?.queryParameterNames
                    if (uri != null && paramNames != null) {
                        paramNames.forEach { name ->
                            val value = uri.getQueryParameter(name)
                            if (name == "workflow" && value == "ticket") {
                                isTicketWorkflow = true
                            } else if (name == "tktId") {
                                hasTktId = true
                            } else if (name == "csn") {
                                hasCsn = true
                            }
                        }
                    }
                    return if (hasTktId) {
                        BaseFeatureType.APPOINTMENT_TICKET_SCHEDULING
                    }
                    else if (isTicketWorkflow) {
                        BaseFeatureType.SCHEDULING_TICKETS
                    } else if (hasCsn) {
                        BaseFeatureType.RESCHEDULING
                    } else {
                        feature
                    }
                }
                BaseFeatureType.DOCUMENT_HUB, BaseFeatureType.MY_DOCUMENTS -> {
                    // Both document features are redirected to the generic mobile optimized jump
                    // whenever MYCHART_CENTRAL is available.
                    return if (WPUser.isFeatureAvailable(EpicServicesAvailable2024.MYCHART_CENTRAL)) {
                        BaseFeatureType.GENERIC_MO_JUMP
                    } else {
                        feature
                    }
                }
                BaseFeatureType.TRACK_MY_HEALTH -> {
                    val uri = Uri.parse(deepLink.url) ?: return feature

                    // Only an exact, case-sensitive workflow value of connection-list switches to
                    // HEALTH_CONNECTIONS; any other query keeps TRACK_MY_HEALTH.
                    if (!uri.query.isNullOrEmpty() && "connection-list" == uri.getQueryParameter("workflow")) {
                        return BaseFeatureType.HEALTH_CONNECTIONS
                    }
                    return feature
                }
                else -> {
                    return feature
                }
            }
        }

        /**
         * Returns the base feature of [activityIdentifier]. If it is [MyChartActivityIdentifiers.UNSUPPORTED], the
         * generic mobile optimized jump is used when available, else [BaseFeatureType.UNSUPPORTED].
         *
         * @param activityIdentifier Activity identifier of the deep link.
         */
        private fun featureFor(activityIdentifier: MyChartActivityIdentifiers): BaseFeatureType {
            return if (activityIdentifier != MyChartActivityIdentifiers.UNSUPPORTED) {
                activityIdentifier.baseFeature
            }
            // Check if this is a mobile optimized web app that is available for the current session.
            else if (WPUser.isFeatureAvailable(EpicServicesAvailable2019.GENERIC_MO_JUMP) && LoginTokenManager.isMobileOptimizedWebAvailable()) {
                BaseFeatureType.GENERIC_MO_JUMP
            } else {
                BaseFeatureType.UNSUPPORTED
            }
        }

        /**
         * If the [parameter] is not found in the [parameters] list, it will be added. If the [parameter]'s name already exists
         * in the parameters list, the [parameter]'s value will replace that one.
         */
        private fun addOrReplaceParameter(parameters: ArrayList<Parameter>, parameter: Parameter) {
            // Matching ignores case and stops at the first hit. The existing Parameter is changed
            // in place, so the list keeps its order and the first-seen spelling of the name.
            parameters.forEach {
                if (it.name.equals(parameter.name, ignoreCase = true)) {
                    it.value = parameter.value
                    return
                }
            }
            parameters.add(parameter)
        }

        /**
         * Checks to see if both the DeepLink feature and the given feature strings are the same
         */
        private fun isFeatureMatch(deepLink: DeepLink, feature: String): Boolean {
            // Delegates to the vararg form with a single feature string.
            return matchesAnyFeature(deepLink, feature)
        }

        /**
         * For a given deep link, check against a list of deep link features and see if
         * any of them match.
         */
        private fun matchesAnyFeature(deepLink: DeepLink, vararg features: String): Boolean {
            // Returns on the first case-insensitive match; an empty features list returns false.
            for (feature in features) {
                if (deepLink.getFeature().equals(feature, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }
    }
}
