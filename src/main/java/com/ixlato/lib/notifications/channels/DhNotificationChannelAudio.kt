/*
 * Defines the "audio" channel. It has low importance and shows a badge, but uses no lights, no
 * vibration and no Do Not Disturb bypass. The base class registers it as soon as an instance is
 * built.
 */
package com.ixlato.lib.notifications.channels

import android.app.NotificationManager
import android.content.Context

import com.ixlato.lib.notifications.R

class DhNotificationChannelAudio(context: Context) : DhNotificationChannel(context) {

    companion object {
        /**
         * Changing this id creates a separate channel rather than altering the one already
         * registered.
         */
        private const val ID = "audio"
    }

    override val channelId: String
        get() = ID

    override fun getChannelName(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_audio_name)
    }

    override fun getChannelDescription(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_audio_description)
    }

    /**
     * IMPORTANCE_LOW shows notifications without playing a sound.
     */
    override val channelImportance: Int
        get() = NotificationManager.IMPORTANCE_LOW

    override val showBadge: Boolean
        get() = true

    override val byPassDnd: Boolean
        get() = false

    override val lights: Boolean
        get() = false

    override val vibration: Boolean
        get() = false
}
