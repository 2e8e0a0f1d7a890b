/*
 * Converts a video web action into the playback activity's Flow, passing its html and link as
 * player parameters.
 */
@file:JvmName("CommonActionVideoWebKt")

package com.ixlato.lib.common.action

import com.ixlato.lib.common.action.video.CommonVideoWebPlaybackActivity
import com.ixlato.lib.common.action.video.CommonVideoWebPlayerParams

fun CommonActionVideoWeb.toFlow(): CommonVideoWebPlaybackActivity.Flow =
  CommonVideoWebPlaybackActivity.Flow(CommonVideoWebPlayerParams(html, link))
