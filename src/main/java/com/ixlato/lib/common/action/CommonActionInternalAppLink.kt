/*
 * Parcelable, JSON-mapped action for opening a link inside the app, either pushed or shown
 * modally. The raw navigation string from JSON is kept in _navigation and is resolved into the
 * Navigation enum only on first access. The companion factories write that string through
 * Navigation.toApi, so the values they store always resolve back to the enum they were built from.
 */
package com.ixlato.lib.common.action

import com.squareup.moshi.Json
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import kotlin.LazyThreadSafetyMode

import timber.log.Timber

/**
 * Action to launch an internal app link.
 *
 * @property type The type of action to perform.
 * @property link Internal app link to display in the app.
 * @property _navigation Presentation information to display the link. See [Navigation] for valid types.
 * @property analyticPostfix The string to append to analytic event names.
 */
@Parcelize
data class CommonActionInternalAppLink(
    @Json(name = "type")
    private val type: String = TYPE,

    @Json(name = "link")
    val link: String? = null,

    @Json(name = "navigation")
    val _navigation: String? = null,

    @Json(name = "analytic_postfix")
    override val analyticPostfix: String? = null,
) : CommonAction {

    /**
     * Presentation information to display the link.
     */
    @IgnoredOnParcel
    val navigation: Navigation by lazy(LazyThreadSafetyMode.NONE) {
        // Compares against the lowercase API names, so "push" gives PUSH. Null, or any other value
        // such as "PUSH" in capitals, is logged and falls back to MODAL.
        when (_navigation) {
            Navigation.MODAL.toApi() -> Navigation.MODAL
            Navigation.PUSH.toApi() -> Navigation.PUSH
            else -> {
                Timber.e("Error unsupported navigation type $_navigation")
                Navigation.MODAL
            }
        }
    }

    /**
     * Presentation information types.
     */
    enum class Navigation {
        /** Display link in a push fragment. */
        PUSH,

        /** Display link as modal. */
        MODAL
    }

    companion object {
        const val TYPE = "internal_app_link"

        fun push(link: String) = CommonActionInternalAppLink(
            type = TYPE,
            link = link,
            _navigation = Navigation.PUSH.toApi()
        )

        fun modal(link: String) = CommonActionInternalAppLink(
            type = TYPE,
            link = link,
            _navigation = Navigation.MODAL.toApi()
        )

        /**
         * Picks the factory that matches the enum, so the stored string converts back to the same
         * navigation.
         */
        fun fromNavigation(link: String, navigation: Navigation) =
            when (navigation) {
                Navigation.PUSH -> push(link)
                Navigation.MODAL -> modal(link)
            }
    }
}
