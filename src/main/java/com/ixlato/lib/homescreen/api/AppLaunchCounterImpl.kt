/*
 * Keeps the launch count as an integer in SharedPreferences, which reads as 0 before the first
 * increment.
 */
package com.ixlato.lib.homescreen.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class AppLaunchCounterImpl(
    private val sharedPreferences: SharedPreferences
) : AppLaunchCounter {

    companion object {
        private const val CURRENT_LAUNCH_COUNT = "current_launch_count"

        /**
         * Reuses the popup repository's preferences file, so the launch count and the dismissed
         * flag share one file under different keys.
         */
        fun createSharedPrefs(context: Context) =
            AppPopupVisibilityRepositoryImpl.createSharedPrefs(context)
    }

    @SuppressLint("ApplySharedPref")
    override fun incrementAppLaunchCounter() {
        sharedPreferences.edit().putInt(CURRENT_LAUNCH_COUNT, currentAppLaunchCount() + 1).apply()
    }

    override fun currentAppLaunchCount(): Int {
        return sharedPreferences.getInt(CURRENT_LAUNCH_COUNT, 0)
    }
}
