/*
 * Shows a modal dialog at app start, with a styled header and, when a page is given, a
 * page-builder page below it. Nearly every visual choice comes from the optional CommonPopupStyle,
 * and each one falls back to a default or is left out when the style or that field is null. The
 * dialog never hides itself. Its caller owns that state and removes it through
 * onAppStartPopupDismissed. Three paths call that callback: a dismiss request from the dialog, a
 * tap on the close image and a click inside the page.
 */
package com.ixlato.lib.homescreen.ui.popup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.model.HomeItem
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.popup.CommonPopupStyle
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.backgroundFromCommonColor
import com.ixlato.lib.milton.common.theme.commonPadding
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.compose.PageBuilderPageView

/**
 * The page area always gets this fixed height, so the dialog's size does not follow how much
 * content the page has.
 */
private val DialogPageBuilderViewHeight = 400.dp

/**
 * onFlow is passed straight to the page view. onClick is only called for clicks inside the page,
 * and its HomeItem argument is always null.
 */
@Composable
internal fun AppStartPopupView(
    style: CommonPopupStyle?,
    page: PageBuilderPage?,
    onFlow: (Mvvm.Flow) -> Unit,
    onClick: (HomeItem?, CommonAction, DhTracker.Event?) -> Unit,
    onAppStartPopupDismissed: () -> Unit
) {
    Dialog(onDismissRequest = onAppStartPopupDismissed) {
        // The shape falls back to the medium Material shape when the style or its popupShape is
        // null.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = style?.popupShape ?: MaterialTheme.shapes.medium,
            color = MaterialTheme.colors.surface
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Header Text and Close button
                val title = style?.title ?: ""
                // When there is no style, the title becomes an empty string and the title style is
                // null.
                val titleStyle = style?.titleStyle
                Row(
                    modifier = Modifier
                        .backgroundFromCommonColor(style?.popupHeaderBackgroundColor)
                        .fillMaxWidth()
                        .commonPadding(style?.headerPadding),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    CommonText(title, titleStyle).toCompose()
                    // The close button is drawn only when the style has a closeImage. Without one,
                    // the dialog's own dismiss request is the only way to close it apart from a
                    // page click.
                    style?.closeImage?.toCompose(
                        modifier = Modifier
                            .circleRippleClickable(onClick = onAppStartPopupDismissed)
                            .size(CommonSize.icon)
                    )
                }

                // With a null page, only the header row is shown, without a divider. Inside the
                // page, each click drops the lambda's middle argument and forwards the action and
                // event. The popup is dismissed only after that forward, so the caller sees the
                // action before its dismiss callback runs.
                if (page != null) {
                    // Divider
                    Divider(
                        modifier = Modifier.fillMaxWidth(),
                        color = style?.headerDividerColor?.getColorCompose() ?: Color.Unspecified
                    )

                    // Page
                    page?.let {
                        PageBuilderPageView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(DialogPageBuilderViewHeight)
                                .backgroundFromCommonColor(style?.contentBackgroundColor),
                            pageBuilderPage = it,
                            onFlow = onFlow,
                            childOnClick = { action, _, event ->
                                onClick(null, action, event)
                                onAppStartPopupDismissed()
                            }
                        )
                    }
                }
            }
        }
    }
}
