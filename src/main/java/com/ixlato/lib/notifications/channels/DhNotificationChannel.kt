/*
 * Base class for the library's notification channels. Each subclass supplies an id, a name, a
 * description and an importance, and may override the badge, Do Not Disturb, lights and vibration
 * flags. Constructing an instance registers the channel with the system. getChannelSettingsIntent
 * then opens that channel's settings page.
 */
package com.ixlato.lib.notifications.channels

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi

import com.ixlato.lib.component.utils.DhUtils

abstract class DhNotificationChannel(context: Context) {

    abstract val channelImportance: Int

    open val showBadge: Boolean
        get() = true

    open val byPassDnd: Boolean
        get() = false

    open val lights: Boolean
        get() = true

    open val vibration: Boolean
        get() = true

    abstract val channelId: String

    abstract fun getChannelName(context: Context): String

    abstract fun getChannelDescription(context: Context): String

    /**
     * Subclasses must serve their values from getters or constants, because this block calls them
     * before any subclass field is initialized.
     */
    init {
        // The guard makes sure initChannel, which needs API 26, runs only when
        // DhUtils.isOreoOrGreater passes; otherwise nothing is registered.
        if (DhUtils.isOreoOrGreater()) initChannel(context)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun initChannel(context: Context) {
        val importance = channelImportance
        val nc = NotificationChannel(channelId, getChannelName(context), importance).apply {
            description = getChannelDescription(context)
            setShowBadge(showBadge)
            setBypassDnd(byPassDnd)
            enableLights(lights)
            enableVibration(vibration)
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating an existing id only updates its name and description, so later changes to
        // importance or flags do not reach devices that already have the channel.
        nm.createNotificationChannel(nc)
    }

    /**
     * The intent targets the system settings screen for this one channel, identified by the
     * channel id and this app's package.
     */
    fun getChannelSettingsIntent(context: Context): Intent {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        }
        return intent
    }

}
