/*
 * Receives the broadcast sent when the audio notification is swiped away or its cancel button is
 * tapped, and stops the playback service so the audio ends with its notification.
 */
package com.ixlato.lib.audioplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DhAudioPlaybackNotificationClosedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        context.startService(DhAudioPlaybackService.stopIntent(context))
    }

    companion object {
        @JvmStatic
        fun getLaunchIntent(context: Context): Intent =
            Intent(context, DhAudioPlaybackNotificationClosedReceiver::class.java)
    }
}
