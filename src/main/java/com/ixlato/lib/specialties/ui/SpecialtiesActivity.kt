/*
 * Hosts the specialties screens in one activity, showing the main fragment or a detail fragment
 * depending on whether the launch intent carries detail params. FlowMain and FlowDetail wrap the
 * two companion intent builders so callers can launch either screen through FlowActivity.
 */
package com.ixlato.lib.specialties.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.ixlato.lib.component.ui.ActivityUtils
import com.ixlato.lib.component.ui.DhBaseActivity
import com.ixlato.lib.mvvm.FlowActivity
import com.ixlato.lib.specialties.ui.detail.SpecialtiesDetailFragment
import com.ixlato.lib.specialties.ui.detail.SpecialtiesDetailParams
import com.ixlato.lib.specialties.ui.main.SpecialtiesMainFragment

internal class SpecialtiesActivity : DhBaseActivity() {

	data class FlowDetail(private val params: SpecialtiesDetailParams) : FlowActivity() {

		constructor(id: String, name: String?) : this(
			params = SpecialtiesDetailParams(id, name),
		)

		override fun getLaunchIntent(context: Context): Intent {
			return getLaunchIntentDetail(context, params)
		}
	}

	object FlowMain : FlowActivity() {

		override fun getLaunchIntent(context: Context): Intent {
			return getLaunchIntentMain(context)
		}
	}

	companion object {
		/**
		 * The key string differs from the constant's name, but the builder and onCreate both go
		 * through this constant, so they always match.
		 */
		private const val EXTRA_PARAMS = "extra_id"

		fun getLaunchIntentMain(context: Context): Intent {
			return Intent(context, SpecialtiesActivity::class.java)
		}

		fun getLaunchIntentDetail(context: Context, params: SpecialtiesDetailParams): Intent {
			return Intent(context, SpecialtiesActivity::class.java)
				.putExtra(EXTRA_PARAMS, params)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		showSubtitle(false)

		// This runs only on first creation, because after recreation the fragment manager restores
		// the existing fragment and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			// API 33 and up use the typed lookup; older versions cast instead, so an extra of
			// another type becomes null and the main screen opens.
			val params: SpecialtiesDetailParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				intent.getParcelableExtra(EXTRA_PARAMS, SpecialtiesDetailParams::class.java)
			} else {
				@Suppress("DEPRECATION")
				intent.getParcelableExtra<Parcelable>(EXTRA_PARAMS) as? SpecialtiesDetailParams
			}
			val fragment = if (params == null) {
				SpecialtiesMainFragment.newInstance()
			} else {
				SpecialtiesDetailFragment.newInstance(params)
			}
			ActivityUtils.addFragment(supportFragmentManager, fragment, "", false, false)
		}
	}
}
