/*
 * Parcelable, JSON-mapped action naming an external app to open on Android, through an optional
 * link and package name, with an optional analytic postfix.
 */
package com.ixlato.lib.common.action

import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Action to launch an external app via link.
 *
 * @property type The type of action to perform.
 * @property link External link to display in the app.
 * @property analyticPostfix The string to append to analytic event names.
 */
@Parcelize
data class CommonActionExternalAppLink(
    @Json(name = "type")
    private val type: String = TYPE,

    @Json(name = "android_link")
    val link: String? = null,

    @Json(name = "android_package_name")
    val packageName: String? = null,

    @Json(name = "analytic_postfix")
    override val analyticPostfix: String? = null,
) : CommonAction {

    companion object {
        /**
         * Type string that JSON uses to identify this action and the default for the type field.
         */
        const val TYPE = "external_app_link"
    }
}
