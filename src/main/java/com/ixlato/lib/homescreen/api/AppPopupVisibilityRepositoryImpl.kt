/*
 * Decides whether the app start popup appears by combining the launch count with the popup's show
 * rules; a persisted dismissed flag overrides every rule.
 */
package com.ixlato.lib.homescreen.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.ixlato.lib.homescreen.api.responses.AppStartPopup

class AppPopupVisibilityRepositoryImpl(
    private val sharedPreferences: SharedPreferences,
    private val appLaunchCounter: AppLaunchCounter
) : AppPopupVisibilityRepository {

    companion object {
        private const val APP_POPUP_PREFERENCE_NAME = "app_popup_preference_name"
        private const val POPUP_DISMISSED = "popup_dismissed"

        fun createSharedPrefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(APP_POPUP_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    @SuppressLint("ApplySharedPref")
    override fun setOnAppPopupDismissed(flag: Boolean) {
        sharedPreferences.edit().putBoolean(POPUP_DISMISSED, flag).apply()
    }

    override fun shouldShowAppPopup(showRules: AppStartPopup.ShowRules?): Boolean {
        val currentLaunchCount = appLaunchCounter.currentAppLaunchCount()

        // Null rules or any other rule type yield false.
        val shouldShow = when (showRules?.type) {
            AppStartPopup.ShowRules.ShowRulesType.ONESHOT -> {
                // Shows only when the launch count is exactly 1.
                currentLaunchCount == 1
            }

            AppStartPopup.ShowRules.ShowRulesType.PERIODIC -> {
                (currentLaunchCount - 1) % (showRules.interval ?: -1L) == 0L
            }

            else -> false
        }

        // The dismissed flag defaults to false, so the popup can show until
        // setOnAppPopupDismissed(true) is stored.
        return !sharedPreferences.getBoolean(POPUP_DISMISSED, false) && shouldShow
    }
}
