/*
 * Supplies the intro library with the API base URL and the flow to open once the intro is
 * finished.
 */
package com.ixlato.app.enterprise.providers

import com.ixlato.app.enterprise.api.ApiProvider
import com.ixlato.app.enterprise.ui.home.HomescreenTabsActivity
import com.ixlato.lib.introduction.IntroProvider
import com.ixlato.lib.mvvm.Mvvm

class IntroProviderImpl constructor(
    private val apiProvider: ApiProvider
) : IntroProvider {

    override val baseUrl: String
        get() = apiProvider.baseUrl

    /**
     * Finishing the intro always leads to the tabbed home screen.
     */
    override val onFinishedFlow: Mvvm.Flow
        get() = HomescreenTabsActivity.Flow
}
