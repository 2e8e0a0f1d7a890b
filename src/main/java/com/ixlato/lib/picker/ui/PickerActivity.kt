/*
 * Hosts a picker screen that shows PickerInterstitialFragment, built from three strings passed as
 * intent extras. A caller makes a Flow with the epic and bridge deep links and the metadata.
 * Flow's getLaunchIntent hands these to the companion's private builder, which stores each one
 * under its own extra key. In onCreate the activity reads them through lazy properties, which
 * throw IllegalAccessException if an extra is missing.
 */
package com.ixlato.lib.picker.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.picker.ui.interstitial.PickerInterstitialFragment
import kotlin.LazyThreadSafetyMode

class PickerActivity : DhBaseActivity() {

  /**
   * This is first read in onCreate. Mode NONE drops synchronization, so these properties must be
   * read from a single thread.
   */
  private val epicDeepLink: String by lazy(LazyThreadSafetyMode.NONE) {
    intent.extras?.getString(EXTRA_DEEPLINK_EPIC)
      ?: throw IllegalAccessException("Error need to pass in the epic deeplink")
  }
  private val bridgeDeepLink: String by lazy(LazyThreadSafetyMode.NONE) {
    intent.extras?.getString(EXTRA_DEEPLINK_BRIDGE)
      ?: throw IllegalAccessException("Error need to pass in the bridge deeplink")
  }
  private val deeplinkMetadata: String by lazy(LazyThreadSafetyMode.NONE) {
    intent.getStringExtra(EXTRA_DEEPLINK_METADATA)
      ?: throw IllegalAccessException("Error need to pass in the deeplink metadata")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    showSubtitle(false)
    // On restore the fragment manager recreates the saved fragment, so adding it again would stack
    // a duplicate.
    if (savedInstanceState == null) {
      ActivityUtils.addFragment(
        supportFragmentManager,
        PickerInterstitialFragment.newInstance(bridgeDeepLink, epicDeepLink, deeplinkMetadata),
        "",
        false,
        false
      )
    }
  }

  data class Flow(val epicDeepLink: String, val bridgeDeepLink: String, val decodedMetadata: String) : FlowActivity() {
    override fun getLaunchIntent(context: Context): Intent {
      // Bridge comes before epic here, matching the builder's parameter order rather than the
      // constructor's.
      return PickerActivity.getLaunchIntent(context, bridgeDeepLink, epicDeepLink, decodedMetadata)
    }
  }

  companion object {

    /**
     * Unlike the other two keys, this one is public, so code outside this class can refer to it.
     */
    const val EXTRA_DEEPLINK_METADATA = "extra_deeplink_metadata"
    private const val EXTRA_DEEPLINK_BRIDGE = "extra_deeplink_bridge"
    private const val EXTRA_DEEPLINK_EPIC = "extra_deeplink_epic"

    private fun getLaunchIntent(context: Context, bridgeDeepLink: String, epicDeepLink: String, decodedMetadata: String): Intent {
      return Intent(context, PickerActivity::class.java)
        .putExtra(EXTRA_DEEPLINK_EPIC, epicDeepLink)
        .putExtra(EXTRA_DEEPLINK_BRIDGE, bridgeDeepLink)
        .putExtra(EXTRA_DEEPLINK_METADATA, decodedMetadata)
    }
  }
}
