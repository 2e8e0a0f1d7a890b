/*
 * Defines the tap events that the meditations screens report through DhTracker. Each event carries
 * a fixed event name and a Bundle of properties built from the tapped category or exercise. The
 * base class derives the Duet name and data from these, so the Bundle is the single source for
 * both reporting paths.
 */
package com.ixlato.lib.meditations.analytics

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.meditations.api.model.MeditationsCategory
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.milton.getStringifiedMap

sealed class MeditationsAnalyticEvent(internal val analyticName: String) : DhTracker.Event() {

    override val duetName: String
        get() = analyticName

    /**
     * Rebuilt on every read, because firebaseData is a getter that creates a fresh Bundle each
     * time.
     */
    override val duetData: String?
        get() = firebaseData.getStringifiedMap()

    data class CategoryTap(val category: MeditationsCategory) :
        MeditationsAnalyticEvent("meditation_category_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("id", category.id)
                putString("title", category.name)
            }
    }

    data class ExerciseTap(val exercise: MeditationsExercise) :
        MeditationsAnalyticEvent("meditation_exercise_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("id", exercise.id)
                putString("title", exercise.title)
                putString("description", exercise.description)
                putString("audio_url", exercise.url)
                putString("thumbnail_url", exercise.thumbnailUrl)
                // The flag is recorded only when the exercise has a value, so a null leaves the
                // key out instead of storing false.
                exercise.showBackgroundTracks?.let {
                    putBoolean("show_background_tracks", it)
                }
            }
    }

    data class ExerciseStartTap(
        val exercise: MeditationsExercise,
        val backgroundTrackTitle: String?,
        val backgroundTrackUrl: String?
    ) : MeditationsAnalyticEvent("meditation_exercise_start_tap") {

        override val firebaseData: Bundle?
            get() = Bundle().apply {
                putString("id", exercise.id)
                putString("title", exercise.title)
                putString("description", exercise.description)
                putString("audio_url", exercise.url)
                putString("thumbnail_url", exercise.thumbnailUrl)
                exercise.showBackgroundTracks?.let {
                    putBoolean("show_background_tracks", it)
                }
                // Null track fields are still put, so these keys are always present, possibly with
                // null values.
                putString("background_title", backgroundTrackTitle)
                putString("background_url", backgroundTrackUrl)
            }
    }
}
