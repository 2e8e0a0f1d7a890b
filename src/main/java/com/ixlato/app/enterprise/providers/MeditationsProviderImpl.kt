/*
 * Adapts app services for the meditations library. Its base URL comes from the shared API
 * provider, and every user interaction resets the idle timer.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.meditations.MeditationsProvider
import com.ixlato.lib.milton.setu.EpicIdleTimerManager

class MeditationsProviderImpl(
    private val apiProvider: ApiProvider,
    private val epicIdleTimerManager: EpicIdleTimerManager,
) : MeditationsProvider {

    override val baseUrl: String
        get() = apiProvider.baseUrl

    override fun onUserInteraction() {
        epicIdleTimerManager.resetTimer()
    }
}
