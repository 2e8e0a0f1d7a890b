/*
 * Defines a parcelable lazy-list item that shows one person as a clickable row: a circular photo
 * followed by the display name. Tapping anywhere on the row sends the action from toAction, which
 * is built from the item's deep link and person, to the caller's onClick.
 */
package com.ixlato.lib.picker.ui.interstitial.model

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import coil.compose.rememberAsyncImagePainter
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.clickableAction
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.setu.person.BridgePerson
import kotlinx.parcelize.Parcelize

@Parcelize
data class PickerInterstitialItem(
    val person: BridgePerson,
    val deepLink: String,
    val textStyle: CommonTextStyle?
) : CommonLazyItem {

    @Composable
    override fun createComposable(
        modifier: Modifier,
        onClick: (CommonAction) -> Unit
    ) {
        // The click target is the whole row, including the image and text padding.
        Row(
            modifier = modifier.clickableAction(toAction(), onClick = onClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val context = LocalContext.current
            Image(
                painter = rememberAsyncImagePainter(person.getDisplayPhoto(context)),
                contentDescription = null,
                modifier = Modifier
                    .padding(CommonSize.default)
                    .size(profileImageSize)
                    .border(CommonSize.micro, imageBorderColor, CircleShape)
                    .clip(CircleShape)
            )
            CommonText(
                value = person.displayString,
                style = textStyle
            ).toCompose(modifier = Modifier.padding(CommonSize.default))
        }
    }

    private val imageBorderColor: Color
        /**
         * Uses the person's colour when present, otherwise the theme surface colour, so the
         * outline stays subtle.
         */
        @Composable get() = person.color?.let(::Color) ?: MaterialTheme.colors.surface
}
