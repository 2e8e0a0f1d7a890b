/*
 * Name and password come from the link's query parameters; a missing name becomes a fixed
 * placeholder, while a missing password stays null.
 */
package com.ixlato.lib.zoom

import android.net.Uri

// The meeting id is the last path segment of the link
fun Uri.getZoomMeetingId(): String? = pathSegments.lastOrNull()
fun Uri.getZoomMeetingUname(): String = getQueryParameter(ZoomAppLink.UNAME_PARAM) ?: "Unknown Patient"
fun Uri.getZoomMeetingPwd(): String? = getQueryParameter(ZoomAppLink.PWD_PARAM)
