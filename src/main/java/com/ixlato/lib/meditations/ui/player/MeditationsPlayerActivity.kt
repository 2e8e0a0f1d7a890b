/*
 * Hosts the meditation player for a single MeditationsExercise. A caller builds the launch intent
 * through getLaunchIntent or Flow, which puts the exercise into the intent. onCreate reads the
 * exercise back and adds a MeditationsPlayerFragment built for it. The toolbar is hidden while
 * this activity is created and shown again in onDestroy.
 */
package com.ixlato.lib.meditations.ui.player

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.meditations.R
import com.ixlato.lib.meditations.api.model.MeditationsExercise
import com.ixlato.lib.mvvm.FlowActivity

class MeditationsPlayerActivity : DhBaseActivity() {

    /**
     * Lets flow-based navigation start the player by reusing getLaunchIntent, so the exercise is
     * always put under the same extra key.
     */
    data class Flow(val exercise: MeditationsExercise) : FlowActivity() {
        override fun getLaunchIntent(context: Context): Intent =
            MeditationsPlayerActivity.getLaunchIntent(context, exercise)
    }

    override fun getContentLayoutId(): Int = R.layout.dh_activity_default

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        showToolbar(false)
        // Uses the typed getter on API 33 and up and a cast on older versions; a missing or
        // mistyped extra throws and ends creation.
        val exercise = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(MEDITATION_EXTRA, MeditationsExercise::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(MEDITATION_EXTRA) as? MeditationsExercise
        } ?: error("Meditation exercise was not provided")
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second player.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(
                supportFragmentManager,
                MeditationsPlayerFragment.NavigateFlow(exercise).getFragment(),
                "",
                false,
                true
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        showToolbar(true)
    }

    companion object {
        /**
         * getLaunchIntent and onCreate must use this same key.
         */
        private const val MEDITATION_EXTRA = "meditation_extra"

        fun getLaunchIntent(context: Context, exercise: MeditationsExercise): Intent =
            Intent(context, MeditationsPlayerActivity::class.java).apply {
                putExtra(MEDITATION_EXTRA, exercise)
            }
    }
}
