/*
 * Hosts the map widget screen. The launch intent carries an optional name as an extra. onCreate
 * reads that name lazily and hands it to MapWidgetMainFragment, but only on first creation. Flow
 * wraps the same name so navigation code can build the intent without knowing the extra key.
 */
package com.ixlato.lib.mapWidget.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mapWidget.ui.main.MapWidgetMainFragment
import com.ixlato.lib.mvvm.FlowActivity
import kotlin.LazyThreadSafetyMode

class MapWidgetActivity : DhBaseActivity() {

  companion object {
    private const val EXTRA_NAME = "extra_name"

    fun getLaunchIntent(context: Context, name: String?): Intent {
      return Intent(context, MapWidgetActivity::class.java)
        .putExtra(EXTRA_NAME, name)
    }
  }

  /**
   * Read from the intent once, on first access. NONE skips locking, so this must only be touched
   * from one thread, as onCreate does.
   */
  private val name: String? by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(EXTRA_NAME) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)

    // A saved state means the fragment manager restores the existing fragment on its own, so
    // adding here again would stack a duplicate.
    if (savedInstanceState == null) {
      ActivityUtils.addFragment(
        supportFragmentManager,
        MapWidgetMainFragment.newInstance(name),
        "",
        false,
        false
      )
    }
  }

  data class Flow(
    val name: String?
  ) : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent {
      return MapWidgetActivity.getLaunchIntent(context, name)
    }
  }
}
