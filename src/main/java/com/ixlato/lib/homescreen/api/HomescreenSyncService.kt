/*
 * Runs a full homescreen sync in the background as queued work, and start is the entry point that
 * enqueues it.
 */
package com.ixlato.lib.homescreen.api

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import org.koin.android.ext.android.inject
import timber.log.Timber

class HomescreenSyncService : JobIntentService() {

    private val repository by inject<HomescreenRepository>()

    override fun onHandleWork(intent: Intent) {
        // blockingGet waits for the sync on the work thread. It returns the error, or null on
        // success, so a failure is logged instead of thrown.
        repository.syncHomescreen().blockingGet()?.let {
            Timber.e(it, "Error syncing homescreen")
        }
    }

    companion object {
        private const val JOB_ID = -1860980625

        fun start(context: Context) {
            enqueueWork(
                context, HomescreenSyncService::class.java, JOB_ID, Intent()
            )
        }
    }

}
