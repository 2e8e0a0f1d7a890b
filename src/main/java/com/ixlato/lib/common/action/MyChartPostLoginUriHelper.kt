/*
 * Encodes a MyChartPostLoginAction as query parameters on a URI and decodes it back. The builders
 * add a myChartPostLogin parameter naming the case plus that case's data (initialScreen or
 * epicDeepLink). The parser reads the same keys and returns DEFAULT whenever a value is missing,
 * empty or unrecognised, so it never fails on a malformed URI.
 */
package com.ixlato.lib.common.action

import android.net.Uri
import com.ixlato.lib.analytics.tracker.safeAppendQueryParameter

object MyChartPostLoginUriHelper {
    private const val URI_QUERY_KEY_ACTION = "myChartPostLogin"
    private const val URI_QUERY_KEY_INITIAL_SCREEN = "initialScreen"
    private const val URI_QUERY_VALUE_ACTION_GEMINI = "gemini"
    private const val URI_QUERY_VALUE_ACTION_EPIC_SPRINGBOARD = "epicSpringboard"
    private const val URI_QUERY_VALUE_ACTION_EPIC_DEEPLINK = "deepLink"
    private const val URI_QUERY_KEY_DEEP_LINK = "epicDeepLink"

    fun getMyChartPostLoginActionFromUri(uri: Uri): MyChartPostLoginAction {
        val value = uri.getQueryParameter(URI_QUERY_KEY_ACTION)
        // With no action parameter, only initialScreen is consulted, in the else branch.
        if (!value.isNullOrEmpty()) {
            return when (value) {
                URI_QUERY_VALUE_ACTION_EPIC_SPRINGBOARD -> {
                    MyChartPostLoginAction.EpicSpringboard
                }
                // A missing or empty epicDeepLink gives DEFAULT rather than an EpicDeepLink
                // holding an empty string.
                URI_QUERY_VALUE_ACTION_EPIC_DEEPLINK -> {
                    uri
                        .getQueryParameter(URI_QUERY_KEY_DEEP_LINK)
                        .orEmpty()
                        .let { MyChartPostLoginAction.EpicDeepLink(it) }
                        .takeIf { action -> action.epicDeepLink.isNotEmpty() }
                        ?: MyChartPostLoginAction.DEFAULT
                }
                URI_QUERY_VALUE_ACTION_GEMINI -> {
                    // getBooleanQueryParameter treats "false" and "0" as false and any other value
                    // as true, so initialScreen=1 gives true and a missing key gives false.
                    MyChartPostLoginAction.Gemini(
                        uri.getBooleanQueryParameter(
                            URI_QUERY_KEY_INITIAL_SCREEN,
                            false
                        )
                    )
                }
                else -> MyChartPostLoginAction.DEFAULT
            }
        } else {
            // This branch uses toBoolean, which is true only for "true" in any case;
            // initialScreen=1 here gives false, unlike the action-present branch.
            return uri.getQueryParameter(URI_QUERY_KEY_INITIAL_SCREEN)?.let {
                if (it.isNotEmpty()) {
                    @Suppress("KotlinConstantConditions")
                    MyChartPostLoginAction.Gemini(it.toBoolean())
                } else {
                    MyChartPostLoginAction.DEFAULT
                }
            }
                ?: MyChartPostLoginAction.DEFAULT
        }
    }

    /**
     * The when is exhaustive over the sealed class, so adding a subclass stops compilation until
     * it is handled here.
     */
    fun getUriPostActionGemini(uri: Uri, postLoginAction: MyChartPostLoginAction): Uri =
        when (postLoginAction) {
            is MyChartPostLoginAction.Gemini -> {
                getUriPostActionGemini(uri, postLoginAction.isInitialScreen)
            }
            is MyChartPostLoginAction.EpicSpringboard -> {
                getUriPostActionEpicSpringboard(uri)
            }
            is MyChartPostLoginAction.EpicDeepLink -> {
                getUriPostActionEpicDeepLink(uri, postLoginAction.epicDeepLink)
            }
        }

    /**
     * The flag is written as "true" or "false", which both parser branches read back the same way.
     */
    fun getUriPostActionGemini(uri: Uri, isInitialScreen: Boolean): Uri =
        uri
            .buildUpon()
            .safeAppendQueryParameter(URI_QUERY_KEY_ACTION, URI_QUERY_VALUE_ACTION_GEMINI)
            .safeAppendQueryParameter(URI_QUERY_KEY_INITIAL_SCREEN, isInitialScreen.toString())
            .build()

    fun getUriPostActionEpicSpringboard(uri: Uri): Uri =
        uri.buildUpon().safeAppendQueryParameter(
            URI_QUERY_KEY_ACTION,
            URI_QUERY_VALUE_ACTION_EPIC_SPRINGBOARD
        ).build()

    /**
     * The parser turns this back into EpicDeepLink only when epicDeepLink is non-empty.
     */
    fun getUriPostActionEpicDeepLink(uri: Uri, epicDeepLink: String): Uri =
        uri.buildUpon()
            .safeAppendQueryParameter(URI_QUERY_KEY_ACTION, URI_QUERY_VALUE_ACTION_EPIC_DEEPLINK)
            .safeAppendQueryParameter(URI_QUERY_KEY_DEEP_LINK, epicDeepLink)
            .build()
}
