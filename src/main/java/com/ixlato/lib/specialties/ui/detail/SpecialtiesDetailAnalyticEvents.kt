/*
 * Analytics events for the specialty detail screen: each subclass supplies Firebase data, and
 * getDuetData reports the same fields in stringified form under analyticName.
 */
package com.ixlato.lib.specialties.ui.detail

import android.os.Bundle

import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

sealed class SpecialtiesDetailAnalyticEvents(
	internal val analyticName: String,
) : DhTracker.Event() {

	override val duetName get() = analyticName
	override val duetData get() = getStringifiedMap(firebaseData)

	data class ActionTap(
		val id: String?,
		val name: String?,
		val action: CommonAction,
	) : SpecialtiesDetailAnalyticEvents(
		analyticName = "specialty_detail_tap",
	) {

		// This starts from the action's own bundle and then adds id and name, so these overwrite
		// any keys of the same name that the action set.
		override val firebaseData: Bundle get() {
			return action.analyticsBundle.apply {
				putString("id", id)
				putString("name", name)
			}
		}
	}
}
