/*
 * IntentService run when a notification is dismissed. It reads a DhDismissData extra and removes
 * the matching entries from DhNotificationsSingleton. It then stops any sound
 * DhNotificationsSoundService is playing. IntentService handles its intents one at a time on a
 * worker thread. start launches the service at once, while getLaunchIntent builds the same intent
 * for callers that launch it themselves.
 */
package com.ixlato.lib.notifications.dismiss

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

import com.ixlato.lib.notifications.DhNotificationsSingleton
import com.ixlato.lib.notifications.notify.DhNotificationsSoundService

class DhNotificationsDismissService : IntentService("DhNotificationsDismissService") {

    companion object {

        private const val EXTRA_DATA = "extra_data"

        @JvmStatic
        fun start(context: Context, data: DhDismissData?) {
            context.startService(getLaunchIntent(context, data))
        }

        @JvmStatic
        fun getLaunchIntent(context: Context, data: DhDismissData?): Intent {
            return Intent(context, DhNotificationsDismissService::class.java)
                .putExtra(EXTRA_DATA, data)
        }
    }

    override fun onHandleIntent(intent: Intent?) {

        // Android 13 added a typed getParcelableExtra. Older versions use the untyped call with a
        // safe cast, so a missing or wrongly typed extra yields null.
        val data = intent?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra(EXTRA_DATA, DhDismissData::class.java)
            } else {
                it.getParcelableExtra<Parcelable>(EXTRA_DATA) as? DhDismissData
            }
        }

        // A null intent or payload changes nothing and leaves any sound playing.
        if (data != null) {
            if (data.batched) {
                DhNotificationsSingleton.removeAll(data.key)
            } else {
                DhNotificationsSingleton.remove(data.key, data.value)
            }
            // The sound is stopped in both removal modes, but only after the stored data has been
            // updated.
            DhNotificationsSoundService.stopPlayingSound(applicationContext)
        }
    }
}
