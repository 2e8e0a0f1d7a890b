/*
 * Turns an in-app zoom link into a navigation flow. A link with authority zoom passes its raw
 * encoded query through whole, while zoom2 is split into id, name and password. Missing parts log
 * an error and yield Flow.None, and any other authority fails the returned Single.
 */
package com.ixlato.lib.zoom

import android.net.Uri

import com.ixlato.lib.mvvm.Mvvm

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

import timber.log.Timber

object ZoomAppLink {
    const val AUTHORITY = "zoom"

    const val AUTHORITY_2 = "zoom2"
    const val QUERY = "query"

    const val UNAME_PARAM = "uname"
    const val PWD_PARAM = "pwd"

    @CheckReturnValue
    fun toFlow(uri: Uri): Single<Mvvm.Flow> = Single.just(uri).map {
        when (it.authority) {
            AUTHORITY -> {
                val query = it.encodedQuery
                when {
                    query.isNullOrEmpty() -> {
                        Timber.e(IllegalStateException("Null parameters provided for joining Zoom meeting"))
                        Mvvm.Flow.None
                    }
                    else -> ZoomTransparentActivity.ZoomMeetingFlow(ZoomMeetingParams(uri.encodedQuery!!))
                }
            }

            AUTHORITY_2 -> {
                val meetingId = it.getZoomMeetingId()
                val uname = it.getZoomMeetingUname()
                val pwd = it.getZoomMeetingPwd()
                when {
                    // uname is never null, because a missing name falls back to a default, so only
                    // its emptiness is checked.
                    meetingId.isNullOrEmpty() || uname.isEmpty() || pwd.isNullOrEmpty() -> {
                        // The password itself is kept out of the log
                        Timber.e(IllegalStateException("Null parameters provided for joining Zoom meeting id: $meetingId uname: $uname pwd: ${if (pwd.isNullOrEmpty()) pwd else "<hidden>"}"))
                        Mvvm.Flow.None
                    }
                    else -> ZoomTransparentActivity.Zoom2MeetingFlow(Zoom2MeetingParams(meetingId, uname, pwd))
                }
            }

            else -> throw IllegalArgumentException("Error link: $it is not a zoom in-app link")

        }
    }
}
