/*
 * Defines the EULA screen's tap events for DhTracker: each event reports its fixed name, and its
 * data as its Firebase bundle flattened by getStringifiedMap.
 */
package com.ixlato.lib.eula.analytics

import android.os.Bundle
import com.ixlato.lib.analytics.tracker.DhTracker
import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.milton.getStringifiedMap

sealed class EulaAnalyticEvents(
  internal val analyticName: String
) : DhTracker.Event() {

  override val duetName: String get() = analyticName

  override val duetData: String? get() = firebaseData.getStringifiedMap()

  object TapTermsAccept : EulaAnalyticEvents("terms_tap_accept")

  object TapTermsDecline : EulaAnalyticEvents("terms_tap_decline")

  data class TapContent(private val commonAction: CommonAction?) :
    EulaAnalyticEvents("terms_tap_content") {
    // With no action, or an action without a bundle, the event sends Bundle.EMPTY, so its Duet
    // data is built from an empty bundle.
    override val firebaseData: Bundle get() = commonAction?.analyticsBundle ?: Bundle.EMPTY
  }

}
