/*
 * Gives the home screen library the API base URL and passes user interactions on to the idle
 * timer.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.lib.homescreen.HomescreenProvider
import com.ixlato.lib.milton.setu.EpicIdleTimerManager

class HomeScreenProviderImpl constructor(
    private val apiProvider: ApiProvider,
    private val epicIdleTimerManager: EpicIdleTimerManager
) : HomescreenProvider {

    override fun getBaseUrl(): String {
        return apiProvider.baseUrl
    }

    /**
     * Each interaction on the home screen restarts the idle countdown.
     */
    override fun onUserInteraction() {
        epicIdleTimerManager.resetTimer()
    }
}
