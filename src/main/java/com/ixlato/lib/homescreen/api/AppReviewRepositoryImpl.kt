/*
 * Times the in-app review prompt against a baseline launch count, which is stored in its own
 * preferences file on the first check.
 */
package com.ixlato.lib.homescreen.api

import android.content.Context

class AppReviewRepositoryImpl(
    private val context: Context,
    private val appLaunchCounter: AppLaunchCounter
) : AppReviewRepository {

    companion object {
        const val IN_APP_REVIEW_COUNTER = "in_app_review_counter"
        const val IN_APP_REVIEW_PREFS = "in_app_review_prefs"
        const val IN_APP_FIRST_APPEARANCE = 10
        const val IN_APP_SECOND_APPEARANCE = 20
    }

    private val prefs = context.applicationContext.getSharedPreferences(
        IN_APP_REVIEW_PREFS,
        Context.MODE_PRIVATE
    )

    /**
     * Read once when the object is built, so later increments are not seen by this instance.
     */
    private val currentCount = appLaunchCounter.currentAppLaunchCount()

    override fun shouldReviewDisplay(): Boolean {
        if (prefs.getInt(IN_APP_REVIEW_COUNTER, 0) == 0)
            prefs.edit().putInt(
                IN_APP_REVIEW_COUNTER, currentCount
            ).apply()

        // With a baseline of 3, this returns true when the count is 13 or 23, which is ten and
        // twenty launches later.
        return currentCount - prefs.getInt(
            IN_APP_REVIEW_COUNTER, 0
        ) == IN_APP_FIRST_APPEARANCE ||
                currentCount - prefs.getInt(
            IN_APP_REVIEW_COUNTER, 0
        ) == IN_APP_SECOND_APPEARANCE
    }
}
