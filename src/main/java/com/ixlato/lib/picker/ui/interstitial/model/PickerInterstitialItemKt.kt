/*
 * Maps an item to a modal in-app link and defines the shared profile image size.
 */
@file:JvmName("PickerInterstitialItemKt")

package com.ixlato.lib.picker.ui.interstitial.model

import android.net.Uri
import androidx.compose.ui.unit.dp
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.common.action.CommonActionInternalAppLink

fun PickerInterstitialItem.toAction(): CommonAction = CommonActionInternalAppLink.modal(
    link = Uri.parse(deepLink).buildUpon().appendQueryParameter("wprid", person.wrpid).build().toString()
)

val profileImageSize = 64.dp
