/*
 * Hosts the segmented view. Callers build an intent carrying a parcelable SegmentedResponse,
 * either directly or through the Flow wrapper. The activity reads that value back lazily and hands
 * it to the main fragment. The fragment is added only on a fresh start, because after recreation
 * the fragment manager restores it.
 */
package com.ixlato.lib.segmentedView.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.segmentedView.api.SegmentedResponse
import com.ixlato.lib.segmentedView.ui.main.SegmentedViewMainFragment

class SegmentedViewActivity : DhBaseActivity() {
  companion object {
    private const val EXTRA_PARAMS = "extra_segmented_view_params"

    fun getLaunchIntent(context: Context, segmentedViewParams: SegmentedResponse): Intent =
        Intent(context, SegmentedViewActivity::class.java).putExtra(EXTRA_PARAMS, segmentedViewParams)
  }

  /**
   * Wraps the parameters so flow navigation launches this activity through the same intent
   * builder.
   */
  data class Flow(
      val segmentedViewParams: SegmentedResponse,
  ) : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent =
        SegmentedViewActivity.getLaunchIntent(context, segmentedViewParams)
  }

  private val name:SegmentedResponse by
  lazy(LazyThreadSafetyMode.NONE) {
    // API 33 and later use the typed getter, while older versions cast the deprecated untyped
    // result. A missing or mistyped extra throws IllegalStateException on first access.
    when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
          intent.getParcelableExtra(EXTRA_PARAMS, SegmentedResponse::class.java)
      else -> @Suppress("DEPRECATION") intent.getParcelableExtra(EXTRA_PARAMS) as? SegmentedResponse
    } ?: error("Segmented Tabs parameters are required")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)
    // A null state marks a first launch, so the fragment is added only once.
    if (savedInstanceState == null) {
      ActivityUtils.addFragment(
          supportFragmentManager,
          SegmentedViewMainFragment.newInstance(name),
          "",
          false,
          false,
      )
    }
  }
}
