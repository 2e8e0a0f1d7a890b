/*
 * Models one drawer row decoded from JSON, with its type string converted into the DrawerType enum
 * by a custom Moshi adapter. That adapter is bound to the DrawerItemType qualifier. It must
 * therefore be registered through addMoshiAdapters before the Moshi instance that decodes drawer
 * items is built.
 */
package com.ixlato.lib.homescreen.api.responses.drawer

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import timber.log.Timber

class DrawerItem(
    @DrawerItemType
    @Json(name = "type")
    val type: DrawerType? = null,
    @Json(name = "title")
    val title: CommonText? = null,
    @Json(name = "background")
    val background: CommonColor? = null,
    @Json(name = "message")
    val message: CommonText? = null,
    @Json(name = "action")
    val action: CommonAction? = null,
    @Json(name = "icon")
    val icon: CommonImage? = null,
    @Json(name = "items")
    val items: List<DrawerIconItem>? = null,
    @Json(name = "badge")
    val badge: CommonBadge? = null
) {

    companion object {
        fun addMoshiAdapters(moshiBuilder: Moshi.Builder) = moshiBuilder.apply {
            add(
                object : Any() {
                    @ToJson
                    fun toJson(
                        @DrawerItemType
                        drawerType: DrawerType,
                    ): String = drawerType.key

                    // Matches the raw string against each enum key. An unrecognised value such as
                    // "footer" is logged and becomes Unknown instead of failing the whole parse.
                    @DrawerItemType
                    @FromJson
                    fun fromJson(drawerType: String): DrawerType =
                        DrawerType.values().firstOrNull { it.key == drawerType } ?: run {
                            Timber.e("Error getting drawer type $drawerType")
                            DrawerType.Unknown
                        }
                }
            )
        }
    }

    enum class DrawerType(val key: String) {
        /**
         * Unknown serves only as the fallback, and toDisplayList drops items of this type.
         */
        Unknown(""),
        Header("header"),
        Cell("cell"),
        Icons("icons")
    }
}
