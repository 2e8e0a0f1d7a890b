/*
 * Fixed set of screen-view names, one per meditations screen, which trackScreen uses to label the
 * screen being viewed.
 */
package com.ixlato.lib.meditations.analytics

sealed class MeditationsAnalyticScreen(val analyticName: String) {

    object Categories : MeditationsAnalyticScreen("meditation_categories_view")

    object Category : MeditationsAnalyticScreen("meditation_category_view")

    object Exercise : MeditationsAnalyticScreen("meditation_exercise_view")
}
