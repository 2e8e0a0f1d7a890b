/*
 * Map icon state pairs a type with an optional image, optional text and an enabled flag, and is
 * parcelable for saving in a Parcel. toCompose adapts it to GozioMapIconView by passing through
 * its image, text and enabled flag, while the caller supplies the modifier, padding and click
 * handler.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class GozioMapIcon(
    val type: GozioMapIconType,
    val icon: CommonImage?,
    val iconText: CommonText?,
    val enabled: Boolean
) : Parcelable

@Composable
fun GozioMapIcon.toCompose(
    modifier: Modifier,
    contentPadding: Dp,
    onClick: () -> Unit,
) {
    GozioMapIconView(
        modifier = modifier,
        icon = icon,
        iconText = iconText,
        enabled = enabled,
        contentPadding = contentPadding,
        onClick = onClick
    )
}
