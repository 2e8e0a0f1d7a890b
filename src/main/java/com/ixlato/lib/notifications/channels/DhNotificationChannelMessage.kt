/*
 * Defines the "message" channel for messages pushed to the user, with high importance so they
 * sound and can appear on screen.
 */
package com.ixlato.lib.notifications.channels

import android.app.NotificationManager
import android.content.Context
import com.ixlato.lib.notifications.R

class DhNotificationChannelMessage(context: Context) : DhNotificationChannel(context) {

    override val channelId: String
        get() = ID

    override fun getChannelName(context: Context): String =
        context.getString(R.string.dh_notifications_channel_message_name)

    override fun getChannelDescription(context: Context): String =
        context.getString(R.string.dh_notifications_channel_message_description)

    override val channelImportance: Int
        get() = NotificationManager.IMPORTANCE_HIGH

    companion object {
        private const val ID = "message"
    }
}
