/*
 * Fixed sizes for featured topic items: image width and content height.
 */
@file:JvmName("LibraryTopicFeaturedItemKt")

package com.ixlato.lib.library.coffey.ui.topic.adapter

import androidx.compose.ui.unit.dp

private val itemImageWidth = 120.dp
private val itemContentHeight = 100.dp
