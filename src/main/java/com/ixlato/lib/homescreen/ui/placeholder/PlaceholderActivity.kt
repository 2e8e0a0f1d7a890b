/*
 * Shows a placeholder screen for a named feature inside this activity. getLaunchIntent puts the
 * name in an intent extra, and onCreate reads it back and adds a PlaceholderFragment built from
 * it.
 */
package com.ixlato.lib.homescreen.ui.placeholder

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class PlaceholderActivity : DhBaseActivity() {

  /**
   * Lets a flow start this screen for a given feature name by building the companion's launch
   * intent.
   */
  data class Flow(private val name: String) : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent {
      return PlaceholderActivity.getLaunchIntent(context, name)
    }
  }

  companion object {
    private const val EXTRA_FEATURE_NAME = "extra_feature_name"

    fun getLaunchIntent(context: Context, featureName: String): Intent {
      return Intent(context, PlaceholderActivity::class.java)
        .putExtra(EXTRA_FEATURE_NAME, featureName)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)
    // Only added on first creation, because on recreation the fragment manager restores the
    // existing fragment and adding another would duplicate it.
    if (savedInstanceState == null) {
      // This is null if the extra is missing, and the fragment then shows an empty name.
      val featureName = intent.getStringExtra(EXTRA_FEATURE_NAME)
      ActivityUtils.addFragment(
        supportFragmentManager,
        PlaceholderFragment.newInstance(featureName),
        "",
        false,
        false,
      )
    }
  }
}
