/*
 * Fixed sizes for featured topic items: image width and content height.
 */
@file:JvmName("LibraryTopicFeaturedItemKt")

package com.ixlato.lib.library.coffey.ui.topic.adapter

import androidx.compose.ui.unit.dp

internal val itemImageWidth = 120.dp
internal val itemContentHeight = 100.dp
