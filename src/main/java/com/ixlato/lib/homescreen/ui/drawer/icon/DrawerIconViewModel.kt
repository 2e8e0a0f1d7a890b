/*
 * Builds the drawer icon's badge state from three sources: the homescreen data, the drawer
 * response and a map of badge counts. Each combined result becomes a State that is pushed into the
 * base view model's stateSubject. State works out its display colors and text once, in its init
 * block. It parcels only its two constructor values, so a restored copy recomputes the same
 * derived fields.
 */
package com.ixlato.lib.homescreen.ui.drawer.icon

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.homescreen.api.HomescreenRepository
import com.ixlato.lib.homescreen.api.responses.drawer.HomescreenDrawerResponse
import com.ixlato.lib.homescreen.api.responses.drawer.toDrawerTypeSet
import com.ixlato.lib.homescreen.model.HomeScreenData
import com.ixlato.lib.milton.common.badge.BadgeDefaults
import com.ixlato.lib.milton.common.badge.CommonBadge
import com.ixlato.lib.milton.common.badge.CommonBadgeProvider
import com.ixlato.lib.milton.common.badge.CommonBadgeStyle
import com.ixlato.lib.milton.common.badge.toBadgeCount
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.rxscheduler.IObservableSchedulerRx2
import com.ixlato.lib.rxscheduler.extensions.composeScheduler

import io.reactivex.Observable

import timber.log.Timber

class DrawerIconViewModel(
    private val repository: HomescreenRepository,
    private val commonBadgeProvider: CommonBadgeProvider,
    private val schedulerRx2: IObservableSchedulerRx2,
) : DhBaseViewModel<DrawerIconViewModel.State>() {

  data class State(
      private val badgeStyle: CommonBadgeStyle?,
      private val badgeCount: Int,
  ) : Mvvm.State, Parcelable {
    val badgeColor: Int
    val textColor: Int
    val showBadge: Boolean
    val badgeText: String

    /**
     * When the style or its light color is missing, both colors fall back to BadgeDefaults.
     * Color.parseColor throws if the chosen string cannot be parsed.
     */
    init {
      val backgroundColor = badgeStyle?.backgroundColor?._light
          ?: BadgeDefaults.fallbackBadgeBackgroundColor._light!!
      badgeColor = Color.parseColor(backgroundColor)

      val textColor = badgeStyle?.textStyle?.color?._light
          ?: BadgeDefaults.fallbackBadgeTextColor._light!!
      this.textColor = Color.parseColor(textColor)

      // A count of zero or below hides the badge. For example, 7 shows "7" and 150 shows "99".
      showBadge = badgeCount > 0
      // The displayed count is capped at 99
      badgeText = badgeCount.coerceAtMost(99).toString()
    }

    override fun describeContents() = 0

    /**
     * Only badgeStyle and badgeCount are written, and createFromParcel must read them back in this
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
      writeParcelable(badgeStyle, flags)
      writeInt(badgeCount)
    }

    companion object {
      @JvmField
      val CREATOR = object : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel): State = with(parcel) {
          State(
              readParcelable(State::class.java.classLoader),
              readInt(),
          )
        }

        override fun newArray(size: Int) = arrayOfNulls<State>(size)
      }
    }
  }

  init {
    // combineLatest emits only after all three sources have emitted. After that, any new emission
    // from any source builds a fresh State with the latest values of the other two.
    val badgeCounts = Observable.combineLatest(
        repository.homescreen,
        repository.homescreenDrawer,
        commonBadgeProvider.getBadgeCountMapObservable(),
    ) { homescreen: HomeScreenData,
        homescreenDrawer: HomescreenDrawerResponse,
        badgeMap: Map<CommonBadge.BadgeType, Int> ->
      State(
          badgeStyle = homescreen.drawerBadgeStyle,
          badgeCount = badgeMap.toBadgeCount(homescreenDrawer.toDrawerTypeSet()),
      )
    }
        .composeScheduler(schedulerRx2)
        .subscribe(stateSubject::onNext) { error ->
          Timber.e(error)
        }

    addDisposableKt(badgeCounts)
  }
}
