/*
 * Map icon state pairs a type with an optional image, optional text and an enabled flag, and is
 * parcelable for saving in a Parcel.
 */
package com.ixlato.lib.gozio.ui.sharedcompose.mapicon

import android.annotation.SuppressLint
import android.os.Parcelable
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
