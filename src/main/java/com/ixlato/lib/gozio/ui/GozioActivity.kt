/*
 * Hosts the Gozio main fragment and uses a pcap debug variant when the launch intent carries
 * DebugPcapData. Flow and getLaunchIntent build the intent with an optional name.
 */
package com.ixlato.lib.gozio.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.ui.main.GozioMainFragment
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.mvvm.Mvvm

import kotlin.LazyThreadSafetyMode.NONE

class GozioActivity : DhBaseActivity()
{
	data class Flow @JvmOverloads constructor(val name: String? = null) : FlowActivity()
	{
		override fun getLaunchIntent(context: Context): Intent = GozioActivity.getLaunchIntent(context, name)
	}

	private val name: String? by lazy(NONE) { intent.getStringExtra(EXTRA_NAME) }

	private val debugPcap: DebugPcapData? by lazy(NONE) {
		intent?.run {
			// API 33 added the typed getParcelableExtra. Older releases use the untyped call with
			// a safe cast, which gives null when the type does not match.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getParcelableExtra(EXTRA_DEBUG_PCAP, DebugPcapData::class.java)
			} else {
				getParcelableExtra<Parcelable>(EXTRA_DEBUG_PCAP) as? DebugPcapData
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		showSubtitle(false)

		val fragment = debugPcap?.let {
			GozioMainFragment.newPcapInstance(it)
		} ?: GozioMainFragment.newInstance()

		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate. The fragment built above then goes unused.
		if (savedInstanceState == null) {
			ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
		}
	}

	object WayfindingCloseFlow : Mvvm.Flow

	companion object
	{
		const val EXTRA_DEBUG_PCAP = "extra_debug_pcap"

		private const val EXTRA_NAME = "extra_name"

		// Sets only the name extra. A caller that wants the pcap path must add EXTRA_DEBUG_PCAP
		// itself.
		fun getLaunchIntent(context: Context, name: String?): Intent =
			Intent(context, GozioActivity::class.java)
				.putExtra(EXTRA_NAME, name)
	}
}
