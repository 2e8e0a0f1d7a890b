/*
 * Receives the broadcast sent when the meditation notification is dismissed or its cancel button
 * is pressed, and tells MeditationsAudioService to stop.
 */
package com.ixlato.lib.meditations.ui.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class MeditationsNotificationClosedReceiver : BroadcastReceiver() {

    override fun onReceive(
            context: Context,
            intent: Intent) {

        context.startService(MeditationsAudioService.stopIntent(context))
    }

    companion object {

        /**
         * Explicit intent aimed at this receiver, which the notification wraps in its close
         * PendingIntent.
         */
        fun getLaunchIntent(context: Context) =
                Intent(context, MeditationsNotificationClosedReceiver::class.java)
    }
}
