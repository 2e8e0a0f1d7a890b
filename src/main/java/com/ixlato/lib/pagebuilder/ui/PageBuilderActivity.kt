/*
 * Hosts the page builder fragment inside an activity. The launch intent carries PageBuilderParams
 * as a parcelable extra, and onCreate reads the params back and adds the fragment built from them.
 * Flow lets navigation code produce that same intent from params alone.
 */
package com.ixlato.lib.pagebuilder.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity

class PageBuilderActivity : DhBaseActivity() {
  companion object {
    private const val EXTRA_PARAMS = "extra_params"
    fun getLaunchIntent(
      context: Context,
      params: PageBuilderParams
    ): Intent {
      return Intent(context, PageBuilderActivity::class.java)
        .putExtra(EXTRA_PARAMS, params as Parcelable)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)
    // On API 33 and later the typed getter is used, while older versions cast the result. In both
    // cases a missing extra or a wrong type throws IllegalArgumentException.
    val params =
      (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(
          EXTRA_PARAMS, PageBuilderParams::class.java
        )
      } else {
        intent.getParcelableExtra<Parcelable>(EXTRA_PARAMS) as? PageBuilderParams
      })
        ?: throw IllegalArgumentException("Error need to pass in the PageBuilderParams")
    val fragment =
      PageBuilderFragment.newInstance(params) as Fragment
    // On recreation the fragment manager restores the earlier fragment, so the fragment is added
    // only on first creation.
    if (savedInstanceState == null) {
      ActivityUtils.addFragment(
        supportFragmentManager, fragment, "", false, false
      )
    }
  }

  data class Flow(private val params: PageBuilderParams) : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent {
      return PageBuilderActivity.Companion.getLaunchIntent(context, params)
    }
  }
}
