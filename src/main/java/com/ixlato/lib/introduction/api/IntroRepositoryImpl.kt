/*
 * Implements the intro repository by passing the remote calls straight to the Retrofit service and
 * keeping the viewed flag in SharedPreferences. The remote report and the local flag are
 * independent, and nothing here links them.
 */
package com.ixlato.lib.introduction.api

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixlato.lib.introduction.api.response.IntroductionResponse
import io.reactivex.Completable
import io.reactivex.Single

internal class IntroRepositoryImpl(
    private val apiService: IntroApiService,
    private val sharedPrefs: SharedPreferences,
) : IntroRepository {

    override fun getTutorialSlides(): Single<IntroductionResponse> {
        return apiService.getTutorialSlides()
    }

    override fun sendTutorialSlidesViewed(): Completable {
        return apiService.sendTutorialSlidesViewed()
    }

    override fun setIntroSlidesViewed() {
        // The KTX edit helper applies by default, so the write is queued rather than committed
        // before this returns.
        sharedPrefs.edit {
            putBoolean(INTRO_SLIDES_VIEWED, true)
        }
    }

    override fun getIntroSlidesViewed(): Boolean {
        // Returns false until setIntroSlidesViewed has run against the same preferences file.
        return sharedPrefs.getBoolean(INTRO_SLIDES_VIEWED, false)
    }

    companion object {
        const val INTRO_SLIDES_REPO_PREFS = "intro_slides_repo_prefs"
        const val INTRO_SLIDES_VIEWED = "intro_slides_viewed"

        /**
         * Uses the application context so the preferences are not tied to an Activity; pass the
         * result to the constructor.
         */
        fun createSharedPrefs(context: Context): SharedPreferences {
            return context.applicationContext.getSharedPreferences(
                INTRO_SLIDES_REPO_PREFS,
                Context.MODE_PRIVATE,
            )
        }
    }
}
