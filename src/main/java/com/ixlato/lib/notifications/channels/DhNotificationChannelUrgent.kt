/*
 * Defines the "urgent" channel. It has maximum importance and bypasses Do Not Disturb. It keeps
 * the base defaults of badge, lights and vibration, which are all true.
 */
package com.ixlato.lib.notifications.channels

import android.app.NotificationManager
import android.content.Context

import com.ixlato.lib.notifications.R

class DhNotificationChannelUrgent(private val context: Context) : DhNotificationChannel(context) {

    companion object {
        private const val ID = "urgent"

    }

    override val channelId: String
        get() = ID

    override fun getChannelName(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_urgent_name)
    }

    override fun getChannelDescription(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_urgent_descriptions)
    }

    /**
     * IMPORTANCE_MAX is the highest level, so these notifications sound and can appear on screen.
     */
    override val channelImportance: Int
        get() = NotificationManager.IMPORTANCE_MAX

    override val byPassDnd: Boolean
        get() = true
}
