/*
 * Fixed width for provider images in list items.
 */
package com.ixlato.lib.milton.common.list

import androidx.compose.ui.unit.dp

val providerImageWidth = 128.dp
