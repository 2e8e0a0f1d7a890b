/*
 * Hosts the introduction screen. A launch intent carries IntroSlide parcelables, the activity
 * reads them back lazily and hands them to one IntroFragment the first time it is created. Flow
 * wraps the launch as a flow action that starts this activity, fades it in on newer platforms and
 * finishes the caller.
 */
package com.ixlato.lib.introduction.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.component.utils.toArrayList
import com.ixlato.lib.introduction.api.IntroSlide
import com.ixlato.lib.mvvm.FlowActionWithActivity

class IntroActivity : DhBaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    showSubtitle(false)
    showToolbar(false)

    // The fragment is added only when there is no saved state, because after recreation the
    // fragment manager restores the existing one and a second copy would stack on top.
    if (savedInstanceState == null) {
      val fragment = IntroFragment.newInstance(paramIntroSlides)
      ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
    }
  }

  companion object {
    private const val EXTRA_INTRO_SLIDES = "extra_intro_slides"

    fun getLaunchIntent(context: Context, introSlides: List<IntroSlide>): Intent =
      Intent(context, IntroActivity::class.java)
        .putParcelableArrayListExtra(
          EXTRA_INTRO_SLIDES,
          introSlides.toArrayList()
        )
  }

  private val paramIntroSlides: List<IntroSlide> by lazy(LazyThreadSafetyMode.NONE) {
    // API 33 and up use the typed getter. If the extra is absent, the result is an empty list
    // rather than null.
    val naviArgs =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableArrayListExtra(
          EXTRA_INTRO_SLIDES,
          IntroSlide::class.java
        )
      } else {
        intent.getParcelableArrayListExtra(EXTRA_INTRO_SLIDES)
      }
    naviArgs ?: emptyList()
  }

  data class Flow(val slides: List<IntroSlide>) : FlowActionWithActivity() {
    override fun doAction(activity: Activity) = with(activity) {
      startActivity(getLaunchIntent(activity, slides))

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        overrideActivityTransition(
          Activity.OVERRIDE_TRANSITION_OPEN,
          android.R.anim.fade_in,
          android.R.anim.fade_out
        )

      // This finishes the activity that ran the flow, not the intro screen just started, so the
      // intro replaces it in the back stack.
      finishAfterTransition()
    }
  }
}
