/*
 * Publishes a map of badge counts per badge type through a BehaviorSubject, so each new subscriber
 * first gets the latest map. getBadgeCountMapObservable starts a refresh and returns the subject.
 * checkForUpdates counts every badge type on the given scheduler and pushes the map without
 * Unknown. Pending refreshes are held in a CompositeDisposable and cleared on onStop, while the
 * last published map stays in the subject.
 */
package com.ixlato.app.enterprise.providers

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlato.lib.message.api.MessageRepository
import com.ixlato.lib.milton.common.badge.CommonBadge.BadgeType
import com.ixlato.lib.milton.common.badge.CommonBadge.BadgeType.Inbox
import com.ixlato.lib.milton.common.badge.CommonBadge.BadgeType.Unknown
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class CommonBadgeProviderImpl(
  private val messageRepository: MessageRepository,
  private val schedulerRx2: IObservableSchedulerRx2
) : CommonBadgeProvider, DefaultLifecycleObserver {
  private val badgeCountSubject: BehaviorSubject<Map<BadgeType, Int>> =
    BehaviorSubject.create()

  private val compositeDisposable = CompositeDisposable()

  override fun getBadgeCountMapObservable(): Observable<Map<BadgeType, Int>> {
    checkForUpdates()
    return badgeCountSubject
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    compositeDisposable.clear()
  }

  /**
   * Counts the first type, recurses on the rest and zips the results. For example, {Inbox,
   * Unknown} gives Inbox=n and Unknown=0, merged onto NO_BADGES. A failing count becomes 0, so one
   * failure never fails the whole map.
   */
  private fun getBadgeCountByBadge(badges: Set<BadgeType>): Single<Map<BadgeType, Int>> {
    if (badges.isEmpty()) {
      return NO_BADGES
    }
    val count = when (badges.first()) {
      Inbox -> getMessageBadgeCount()
      Unknown -> Single.just(0)
    }.map { badges.first() to it }
      .onErrorReturn { Timber.e(it); badges.first() to 0 }

    val rest = getBadgeCountByBadge(badges.drop(1).toSet())

    return Single.zip(count, rest, { thisBadgeCount, restOfBadgeCount ->
      val map = mutableMapOf<BadgeType, Int>()
      map.put(thisBadgeCount.first, thisBadgeCount.second)
      map.putAll(restOfBadgeCount)
      map
    })
  }

  override fun checkForUpdates() {
    getBadgeCountByBadge(BadgeType.values().toSet())
      .composeScheduler(schedulerRx2)
      .subscribe({
        // Unknown is always counted as 0 and removed before publishing.
        badgeCountSubject.onNext(it.filterNot { it.key == Unknown })
      }, { Timber.e(it) })
      .addToDisposables()
  }

  /**
   * A null unreadCount counts as 0.
   */
  private fun getMessageBadgeCount(): Single<Int> = messageRepository.getMessageCount()
    .map { it.unreadCount ?: 0 }

  private fun Disposable.addToDisposables() {
    compositeDisposable.add(this)
  }

  companion object {
    /**
     * The shared empty result that ends the recursion.
     */
    private val NO_BADGES: Single<Map<BadgeType, Int>> = Single.just(mapOf())
  }
}
