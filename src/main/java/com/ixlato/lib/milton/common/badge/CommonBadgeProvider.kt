/*
 * A lifecycle-aware source of badge counts per BadgeType. Callers read the counts through an Rx
 * stream and request a refresh with checkForUpdates.
 */
package com.ixlato.lib.milton.common.badge

import androidx.lifecycle.LifecycleObserver
import io.reactivex.Observable

interface CommonBadgeProvider : LifecycleObserver {

  /**
   * Emits the current badge count for each [CommonBadge.BadgeType].
   */
  fun getBadgeCountMapObservable(): Observable<Map<CommonBadge.BadgeType, Int>>

  /**
   * Tells the badge provider to refresh its badge numbers.
   */
  fun checkForUpdates()
}
