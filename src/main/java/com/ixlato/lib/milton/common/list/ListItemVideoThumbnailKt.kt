@file:JvmName("ListItemVideoThumbnailKt")

package com.ixlato.lib.milton.common.list

import androidx.compose.ui.unit.dp

/**
 * The video thumbnail aspect ratio.
 */
internal const val videoThumbnailRatio = "16:9"

/**
 * The height for the video thumbnail.
 */
internal val videoThumbnailHeight = 200.dp

/**
 * The size for the video overlay icon.
 */
internal val videoIconOverlaySize = videoThumbnailHeight / 3
