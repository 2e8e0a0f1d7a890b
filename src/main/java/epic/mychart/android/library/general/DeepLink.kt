/*
 * DeepLink holds a link's url, an enum-keyed parameter map and a set of option flags, and answers
 * questions about them: whether the link is valid, which feature it names, which url parameters
 * and organization ids it carries, and whether it is a universal link. The feature string and the
 * parsed parameter map are computed lazily and cached, and replaceUrlPart resets both caches.
 * Parsing the parameters calls isValidUrl, which calls getFeature, so building lazyParams always
 * fills lazyFeature first. Feature type, API activity and raw url parameters come from
 * DeepLinkResolver. The companion converts IDeepLink and IWPDeepLink values into DeepLink, sharing
 * collections when the source is already a DeepLink.
 */
package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.model.IOrganizationInfo
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.nullIfFalse
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.WPAPIDeepLinkOption
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextHelper
import epic.mychart.android.library.webapp.Parameter
import java.io.Serializable
import java.util.EnumMap
import java.util.HashSet
import java.util.Locale
import java.util.TreeMap

/**
 * Class that represents a deep link into the app.
 */
class DeepLink(
    override var url: String = "",
    override val parameters: MutableMap<DeepLinkParam, Any?> = EnumMap(DeepLinkParam::class.java),
    override val flags: MutableSet<DeepLinkOption> = HashSet()) : IWPDeepLink, IDeepLink, Serializable {

    /**
     * Computed once on first access and then cached until replaceUrlPart changes url; other later
     * changes to url or parameters are not reflected in the parsed parameters.
     */
    private var lazyParams: Lazy<Map<String, String>> = lazy { buildParams() }
    /**
     * Cached like lazyParams; after replaceUrlPart changes url, getFeature parses the new url.
     */
    private var lazyFeature: Lazy<String> = lazy { parseFeature() }

    // Constructor for DeepLink from a URL string.
    constructor(url: String?) : this(url?.trim() ?: "", EnumMap(DeepLinkParam::class.java), HashSet())
    /**
     * When the source is a DeepLink, this link uses the same parameter map and flag set objects,
     * so later changes made through either link show in both. For any other IDeepLink, entries are
     * copied and keys or flags of foreign types are dropped.
     */
    constructor(deepLink: IDeepLink) : this(deepLink.url?.trim() ?: "", paramsOf(deepLink), flagsOf(deepLink))

    // region universal link detection
    private val universalLinkDomain: String = MyChartManager.getUniversalLinkDomain()
    /**
     * Both domains are read from MyChartManager once, when the link is constructed, and
     * isUniversalLink compares against these captured values.
     */
    private val externalUniversalLinkDomain: String = MyChartManager.getExternalUniversalLinkDomain()

    /**
     * A String stored under OrgId wins. Otherwise "orgid" is looked up in the parsed map, whose
     * keys compare case-insensitively, so "OrgID=7" in the url also matches. An invalid link
     * parses to an empty map, so the result is null.
     */
    fun getOrgId(): String?
        = parameters[DeepLinkParam.OrgId] as? String ?: getLazyParams()["orgid"]

    private fun getLazyParams(): Map<String, String> = lazyParams.value

    fun getWprId(): String?
        = parameters[DeepLinkParam.WprId] as? String ?: getLazyParams()["wprid"]

    /**
     * Clears and refills the existing map rather than replacing it, so a DeepLink that shares this
     * map sees the change too. Entries whose key is not a DeepLinkParam are dropped.
     */
    override fun setParameters(parameters: Map<*, *>) {
        this.parameters.clear()
        this.parameters.putAll(paramsOf(parameters))
    }

    /**
     * Elements that are not DeepLinkOption values are silently discarded.
     */
    override fun setFlags(flags: Set<*>) {
        this.flags.clear()
        this.flags.addAll(flags.filterIsInstance<DeepLinkOption>())
    }

    override fun setOrganizationInfo(info: IOrganizationInfo?) {
        // Only an external organization with a non-empty id is recorded. A missing name or logo
        // url is stored as an empty string, not left out.
        if (info == null || TextHelper.isEmpty(info.organizationID) || !info.isExternal == true) { return }
        parameters[DeepLinkParam.RemoteOrgId] = info.organizationID
        parameters[DeepLinkParam.RemoteOrgName] = info.organizationName ?: ""
        parameters[DeepLinkParam.RemoteOrgImageUrl] = info.logoUrl ?: ""

    }

    /** True if the url's base is a universal link. */
    val isUniversalLink: Boolean get() = WebUtil.isUrlOnDomain(url, universalLinkDomain)
            || WebUtil.isUrlOnDomain(url, externalUniversalLinkDomain)

    /** True while this link is held by DeepLinkManager to run after sign-in. */
    val isPending: Boolean get() = DeepLinkManager.pendingDeepLink === this

    /** True if the deep link was created in a valid form.  Does not indicate success. */
    fun isValidUrl(): Boolean {
        (parameters[DeepLinkParam.Context] as? DeepLinkContext)?.let {
            // A push-notification link needs a context id. If it has no url, it is valid only when
            // it asks for extra server data and carries a loader. If it has a url, the general
            // checks below still apply.
            if (it == DeepLinkContext.PushNotification) {
                if (TextHelper.isEmpty(it.id))
                    return false
                else if(TextHelper.isEmpty(url))
                    return flags.contains(DeepLinkOption.RetrieveExtraDataFromServer)
                        && parameters[DeepLinkParam.DataLoader] is IDeepLinkLoader
            }
        }

        // Check to make sure we're not trying to send a URL parameter as a deep link.
        var amp : Int? = getIndexOfLeadingCharacter('&')
        if (amp == -1) amp = null
        amp?.let {
            val index = getIndexOfLeadingCharacter('?')
            if (!(index != -1 && index <= it))
                return false
        }

        val schemeSeparator = "://"

        // There should be some kind of scheme.
        if (!url.contains(schemeSeparator)) return false

        // The scheme should not be http or https.
        if (url.startsWith("http://") || url.startsWith("https://"))
            return false

        // Should have a feature.  Trying to shortcut nonsense like mychart://[123]
        if (TextHelper.isEmpty(getFeature()))
            return false

        return true
    }

    /**
     * Always applies full normalization when replacing.
     */
    fun replaceInUrl(target: String?, replacement: String?): DeepLink {
        return replaceUrlPart(target, replacement, true)
    }

    /**
     * Equality uses only url, parameters and flags, compared by content. The cached feature and
     * parameters are ignored. hashCode combines the same three fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeepLink) {
            return false
        }
        if (url != other.url)
            return false
        if (parameters != other.parameters)
            return false
        if (flags != other.flags)
            return false
        return true
    }

    /**
     * Does nothing when target or replacement is null or empty. Otherwise it changes this link's
     * url in place, returns the same instance, and recreates both lazy caches so the next access
     * reparses the new url.
     */
    fun replaceUrlPart(target: String?, replacement: String?, fullNormalize: Boolean): DeepLink {
        if (target != null && !TextHelper.isEmpty(target) && !TextHelper.isEmpty(replacement)) {
            url = WebUtil.replaceInUrl(url, target, replacement!!, fullNormalize)!!
            lazyParams = lazy { buildParams() }
            lazyFeature = lazy { parseFeature() }
        }
        return this
    }

    /**
     * Resolved again on every access; not cached.
     */
    override val apiActivity: WPAPIActivityIdentifier get() = DeepLinkResolver.apiActivityFor(this)

    override val options: Set<WPAPIDeepLinkOption>
        get() {
            val options = HashSet<WPAPIDeepLinkOption>()
            // Only SwitchPersonContext has an API counterpart; every other flag is left out of the
            // result.
            flags.forEach { if (it == DeepLinkOption.SwitchPersonContext) options.add(WPAPIDeepLinkOption.SwitchPersonContext) }
            return options
        }

    /**
     * The result is null when there is no WPR id, no current user context, or no person in the
     * list whose identifier matches.
     */
    override val person: IWPPerson?
        get() = getWprId()?.let { wprId ->
            WPUser.currentUserContext?.personList?.firstOrNull { it.identifier == wprId } as? IWPPerson
        }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + parameters.hashCode()
        result = 31 * result + flags.hashCode()
        return result
    }

    // A link flagged as an external deep link is never reported as an external feature.
    val isExternalFeature: Boolean get() = flags.contains(DeepLinkOption.ExternalDeepLink).nullIfFalse()?.let { false }
        ?: when (featureType) {
            // Without the flag, only the external payment window and open-url feature types count
            // as external.
            BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, BaseFeatureType.OPEN_URL -> true
            else -> false
        }

    fun isSchemeEqualTo(rhs: String, ignoreCase: Boolean): Boolean {
        return StringUtils.schemeInsensitiveCompare(url, rhs, ignoreCase)
    }

    // A link flagged as coming from a feature and code module is never reported as such a feature.
    val isFromFeatureModule: Boolean get() = flags.contains(DeepLinkOption.FromFeatureAndCodeModule).nullIfFalse()?.let { false } ?: when (featureType) {
        // This uses the same two feature types as isExternalFeature.
        BaseFeatureType.EXTERNAL_PAYMENT_WINDOW, BaseFeatureType.OPEN_URL -> true
        else -> false
    }

    fun stripScheme(): DeepLink {
        val result = DeepLink(url, parameters, flags)
        val defaultSchemeStart = url.indexOf("://")
        if (defaultSchemeStart == -1)
            return result
        result.url = url.substring(defaultSchemeStart + 3)
        return result
    }

    /**
     * Resolved from the current url and parameters on every access.
     */
    val featureType: BaseFeatureType get() = DeepLinkResolver.deepLinkFeature(this)

    /**
     * The url is used as given, without trimming, and the parameter map and flag set are shared
     * with this link.
     */
    override fun withUrl(url: String): IDeepLink = DeepLink(url, parameters, flags)

    // Direct access to the context.
    val context: DeepLinkContext? get() = parameters[DeepLinkParam.Context] as? DeepLinkContext

    override fun toString(): String {
        return "DeepLink(url=$url, params=$parameters, options=$flags)"
    }

    /**
     * Returns the index of the first occurrence of c in url, or -1 if there is none.
     */
    private fun getIndexOfLeadingCharacter(c: Char): Int {
        val length = url.length
        for (i in 0 until length) {
            if (url[i] == c)
                return i
        }
        return -1
    }

    /**
     * The parameter wins when it is a String; otherwise "eAccountId" is looked up
     * case-insensitively in the parsed url parameters.
     */
    fun getEncryptedAccountId(): String? = parameters[DeepLinkParam.EncryptedAccountId] as? String
        ?: getLazyParams()["eAccountId"]

    fun getFeature(): String? {
        return lazyFeature.value
    }

    // Collects the url's parameters case-insensitively, then overrides them with the remote organization values.
    fun buildParams(): Map<String, String> {
        // Because keys compare case-insensitively, a later name that differs only in case replaces
        // the earlier value, while the stored key keeps its first spelling.
        val result : MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)

        // An invalid link gives an empty map, so every lookup through getLazyParams returns null.
        if (!isValidUrl()) {
            return result
        }

        for (param in DeepLinkResolver.paramsFor(this)) {
            if ("h2g_org_id".equals(param.name, ignoreCase = true)) {
                result["h2g_org_id"] = param.value
            } else if ("remoteOrgName".equals(param.name, ignoreCase = true)) {
                // A '+' becomes a space, so "A+B" is stored as "A B".
                result["remoteOrgName"] = param.value.replace("+", " ")
            } else {
                result[param.name] = param.value
            }
        }

        // Merge from the deep link parameters.
        (parameters[DeepLinkParam.RemoteOrgId] as? String)?.let { result["h2g_org_id"] = it }
        (parameters[DeepLinkParam.RemoteOrgName] as? String)?.let { result["remoteOrgName"] = it }
        (parameters[DeepLinkParam.RemoteOrgImageUrl] as? String)?.let { result["remoteOrgLogoUrl"] = it }

        val url = TextHelper.usLowerCase(getFeature())
        if (url.startsWith("url")) {
            val urlTagLength = "url=".length
            val normalizedUrl = TextHelper.usLowerCase(this.url)
            if (normalizedUrl.contains("url=")) {
                // The index is found in the lower-cased copy, so a tag such as "URL=" is found
                // as well.
                val startIndex = normalizedUrl.indexOf("url=") +
                        urlTagLength
                result["url"] = this.url.substring(startIndex)
            }
        }

        return result
    }

    /**
     * Unlike getLazyParams, this rebuilds the map on each call, so it reflects the current url and
     * parameters. Entries come out in case-insensitive key order.
     */
    fun toParameterList(): ArrayList<Parameter> {
        val result: MutableList<Parameter> = ArrayList()
        if (!isValidUrl()) {
            return ArrayList()
        }
        val params = buildParams()
        for (key in params.keys) {
            result.add(Parameter(key, params[key]))
        }
        return ArrayList(result)
    }

    // The feature is the lower-cased url without scheme, query and bracketed arguments, with '/' replaced by ' '.
    private fun parseFeature(): String {
        val urlStripped = stripScheme().url
        val lowerCase = urlStripped.lowercase(Locale.US)
        // Splitting always yields at least one element, even for an empty url, so parts[0] is
        // always present.
        val parts = lowerCase.split("\\?".toRegex()).toTypedArray()
        val featureKey = parts[0].split("\\[".toRegex()).toTypedArray()[0]
        // Any path below the org-select feature collapses to the bare identifier, and its '/'
        // separators are not replaced.
        if (featureKey.startsWith(DeepLinkFeatureIdentifier.ORG_SELECT.featureString + "/")) {
            return DeepLinkFeatureIdentifier.ORG_SELECT.featureString
        }
        val paramStart = featureKey.indexOf('[')
        return (if (paramStart != -1) featureKey.substring(0, paramStart) else featureKey).replace('/', ' ')
    }

    companion object {

        /** The link's parameters: the same map for a DeepLink, else the typed entries of the map. */
        private fun paramsOf(deepLink: IDeepLink): MutableMap<DeepLinkParam, Any?> =
            (deepLink as? DeepLink)?.parameters ?: paramsOf(deepLink.parameters)

        /**
         * Entries whose key is not a DeepLinkParam are dropped. Null values under valid keys are
         * kept.
         */
        private fun paramsOf(parameters: Map<*, *>): MutableMap<DeepLinkParam, Any?> {
            val result: MutableMap<DeepLinkParam, Any?> = EnumMap(DeepLinkParam::class.java)
            parameters.forEach { (key, value) -> if (key is DeepLinkParam) result[key] = value }
            return result
        }

        /**
         * Returns the same flag set for a DeepLink; for other types it copies only the
         * DeepLinkOption elements.
         */
        private fun flagsOf(deepLink: IDeepLink): MutableSet<DeepLinkOption> =
            (deepLink as? DeepLink)?.flags ?: deepLink.flags.filterIsInstance<DeepLinkOption>().toHashSet()

        fun fromNonNullDeepLink(deepLink: IDeepLink): DeepLink = DeepLink(deepLink)

        /**
         * A value that is also an IDeepLink goes through the full copy. Otherwise only the url,
         * untrimmed, and the options carry over. Options are mapped by enum name, and valueOf
         * throws IllegalArgumentException for a name that DeepLinkOption lacks.
         */
        fun fromNonNullWPDeepLink(deepLink: IWPDeepLink): DeepLink {
            (deepLink as? IDeepLink)?.let { return DeepLink(it) }
            val flags = HashSet<DeepLinkOption>()
            for (option in deepLink.options) {
                flags.add(DeepLinkOption.valueOf(option.name))
            }
            return DeepLink(url = deepLink.url ?: "", flags = flags)
        }

        /**
         * Trims the url and substitutes empty collections for nulls. Collections that are supplied
         * are used directly, not copied.
         */
        fun create(url: String?, params: MutableMap<DeepLinkParam, Any?>?, options: MutableSet<DeepLinkOption>?): DeepLink {
            return DeepLink(url?.trim() ?: "", params ?: EnumMap(DeepLinkParam::class.java), options ?: HashSet())
        }

        /**
         * A null input gives null; anything else goes through fromNonNullDeepLink.
         */
        @JvmStatic
        fun fromDeepLink(deepLink: IDeepLink?): DeepLink? = deepLink?.let { fromNonNullDeepLink(it) }

        @JvmStatic
        fun fromWPDeepLink(deepLink: IWPDeepLink?): DeepLink? = deepLink?.let { fromNonNullWPDeepLink(it) }

    }

}
