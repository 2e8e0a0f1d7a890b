/*
 * Describes the homescreen payload that Moshi reads from JSON. Each snake_case key maps onto a
 * nullable property that defaults to null when the key is missing. The raw initial screen link
 * stays private. Callers read it only after it has been turned into a modal app-link action.
 */
package com.ixlato.lib.homescreen.api.responses

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink
import com.ixlato.lib.homescreen.model.BottomNavigation
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.ixlato.lib.milton.common.theme.CommonToolbar
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.picker.api.response.PickerLayoutResponseDialog
import com.squareup.moshi.Json

data class HomescreenApiResponse(
    @Json(name = "homescreen")
    val homescreen: HomeScreenData? = null,
    @Json(name = "top_navigation")
    val toolbar: CommonToolbar? = null,
    @Json(name = "bottom_navigation")
    val bottomNavigation: BottomNavigation? = null,
    @Json(name = "proxy_picker")
    val proxyPickerSettingsDialog: PickerLayoutResponseDialog? = null,
    @Json(name = "app_start_system_message")
    val appStartSystemMessage: AppSystemMessage? = null,
    @Json(name = "app_start_popup")
    val appStartPopup: AppStartPopup? = null,
    @Json(name = "initial_screen")
    private val initialScreenLink: String? = null,
    @Json(name = "homescreen_page_builder")
    val homescreenPageBuilder: PageBuilderPage? = null,
) {
    /**
     * The action is computed once at construction and excluded from JSON. An absent or empty link
     * yields null, while any non-empty link is wrapped by CommonActionInternalAppLink.modal.
     */
    @Json(ignore = true)
    val initialScreenAction: CommonAction? = initialScreenLink
        ?.takeIf { it.isNotEmpty() }
        ?.let { CommonActionInternalAppLink.modal(it) }
}
