/*
 * Defines the "persistent" channel. Its importance is none, and it turns off badge, lights,
 * vibration and Do Not Disturb bypass. The base class registers it when an instance is
 * constructed.
 */
package com.ixlato.lib.notifications.channels

import android.app.NotificationManager
import android.content.Context

import com.ixlato.lib.notifications.R

class DhNotificationChannelPersistent(private val context: Context) : DhNotificationChannel(context) {

    companion object {
        private const val ID = "persistent"

    }

    override val channelId: String
        get() = ID

    override fun getChannelName(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_persistent_name)
    }

    override fun getChannelDescription(context: Context): String {
        return context.getString(R.string.dh_notifications_channel_persistent_description)
    }

    override val byPassDnd: Boolean
        get() = false

    /**
     * IMPORTANCE_NONE means notifications posted to this channel are not shown. A user can still
     * change the importance from the settings screen that getChannelSettingsIntent opens.
     */
    override val channelImportance: Int
        get() = NotificationManager.IMPORTANCE_NONE

    override val lights: Boolean
        get() = false

    override val showBadge: Boolean
        get() = false

    override val vibration: Boolean
        get() = false
}
