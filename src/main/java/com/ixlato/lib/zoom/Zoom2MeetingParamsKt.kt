/*
 * Null, or any one empty field, makes the params invalid; all three must be non-empty.
 */
package com.ixlato.lib.zoom

fun Zoom2MeetingParams?.isValid() = this != null && meetingId.isNotEmpty() && meetingUname.isNotEmpty() && meetingPwd.isNotEmpty()
