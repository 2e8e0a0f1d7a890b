/*
 * Declares how the app decides whether a home-screen system message alert should show, and the
 * record kept of what the user last did with each message. SystemMessageState is stored per
 * message id. NotShown holds the launch count that counting starts from. Positive and Negative
 * record when, and at which launch count, a button was pressed. Each subclass writes its own
 * discriminator string under the "type" key.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.alert.Alert
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.homescreen.ui.systemmessage.AppSystemMessage
import com.squareup.moshi.Json

interface AppSystemMessageRepository {

    /**
     * Returns null when no alert is due, and wires the two handlers to the dialog's buttons.
     */
    fun getSystemMessageAlertIfNeeded(
        appSystemMessage: AppSystemMessage?,
        actionHandler: (CommonAction) -> Unit,
        dismissHandler: () -> Unit
    ): Alert<*>?

    sealed class SystemMessageState {
        data class NotShown(
            @Json(name = "app_launch_count") val appLaunchCount: Int,
            @Json(name = KEY_TYPE) val type: String = TYPE
        ) : SystemMessageState() {
            companion object {
                const val TYPE = "not_shown"
            }
        }

        data class Positive(
            @Json(name = KEY_TYPE) val type: String = TYPE,
            @Json(name = "date_time_millis") val dateTimeMillis: Long,
            @Json(name = "launch_count") val launchCount: Int
        ) : SystemMessageState() {
            companion object {
                const val TYPE = "positive"
            }
        }

        data class Negative(
            @Json(name = KEY_TYPE) val type: String = TYPE,
            @Json(name = "date_time_millis") val dateTimeMillis: Long,
            @Json(name = "launch_count") val launchCount: Int
        ) : SystemMessageState() {
            companion object {
                const val TYPE = "negative"
            }
        }

        companion object {
            const val KEY_TYPE = "type"
        }
    }
}
