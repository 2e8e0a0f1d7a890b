/*
 * Web liaison action that keeps the raw launch_type string as decoded and maps it lazily to
 * LaunchType, defaulting to INTERNAL. The factory methods write the lowercase API form, which the
 * parser uppercases back, so internal(url).launchType is INTERNAL.
 */
package com.ixlato.lib.common.action

import com.squareup.moshi.Json
import java.util.Locale
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import timber.log.Timber

@Parcelize
data class CommonActionLiaisonWeb(
        @Json(name = "type") private val type: String = TYPE,
        @Json(name = "url") val url: String? = null,
        @Json(name = "launch_type") val _launchType: String? = null,
        @Json(name = "title") val title: String? = null,
        @Json(name = "analytic_postfix") override val analyticPostfix: String? = null
) : CommonAction {

    companion object {
        const val TYPE = "web_liaison"

        /**
         * Takes a url and returns a web action with a [LaunchType] of internal
         */
        fun internal(url: String): CommonActionLiaisonWeb = CommonActionLiaisonWeb(url = url, _launchType = LaunchType.INTERNAL.toApi())

        /**
         * Takes a url and returns a web action with a [LaunchType] of external
         */
        fun external(url: String): CommonActionLiaisonWeb = CommonActionLiaisonWeb(url = url, _launchType = LaunchType.EXTERNAL.toApi())

    }

    enum class LaunchType {
        INTERNAL, EXTERNAL;

        /**
         * Parses the value to an api consumable value, all lowercase.
         */
        fun toApi() = name.lowercase(Locale.ROOT)
    }

    /**
     * Parses the api value to an app code
     */
    @IgnoredOnParcel
    val launchType by lazy(LazyThreadSafetyMode.NONE) { apiLiaisonToWebLaunchType(_launchType) }

    /**
     * The type parameter is both the fallback for a null value and the result when parsing fails.
     */
    private fun apiLiaisonToWebLaunchType(value: String?, type: LaunchType = LaunchType.INTERNAL): LaunchType =
            try {
                // For example, "external" becomes EXTERNAL and null uses type.name, while an
                // unknown value such as "popup" makes valueOf throw.
                LaunchType.valueOf(value?.uppercase(Locale.ROOT) ?: type.name)
            } catch (e: Exception) {
                // The default is returned rather than rethrown, so an unrecognized server value
                // still gives a usable launch type.
                Timber.e(e, "Error parsing out web launch type: $value defaulting to ${type.name}")
                type
            }
}
