/*
 * Two rating star sizes for list items: small and large.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.ui.unit.dp

val smallStarSize = 14.dp
val largeStarSize = 22.dp
