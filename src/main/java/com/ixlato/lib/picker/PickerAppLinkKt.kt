/*
 * True when the URI's authority equals the picker authority, whatever its path or query.
 */
@file:JvmName("PickerAppLinkKt")

package com.ixlato.lib.picker

import android.net.Uri

fun Uri.isPicker() = authority == PickerAppLink.AUTHORITY
