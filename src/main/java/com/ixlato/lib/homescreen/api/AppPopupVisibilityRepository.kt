/*
 * Records popup dismissal and decides, from the show rules and the launch count, whether to show
 * the popup.
 */
package com.ixlato.lib.homescreen.api

import com.ixlato.lib.homescreen.api.responses.AppStartPopup

interface AppPopupVisibilityRepository {
    fun setOnAppPopupDismissed(flag: Boolean)
    fun shouldShowAppPopup(showRules: AppStartPopup.ShowRules?): Boolean
}
