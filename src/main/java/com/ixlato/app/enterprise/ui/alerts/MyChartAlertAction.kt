/*
 * Turns a BridgeAlert into a flow that opens the first of its alerts. getFlow fetches the intent
 * provider from Koin, maps the alert to an optional Intent, and then maps that to an
 * AlertActionFlow or Flow.None. Parceling carries only the alert.
 */
package com.ixlato.app.enterprise.ui.alerts

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.common.action.BridgingCommonAction
import com.ixlato.lib.component.di.koin
import com.ixlato.lib.component.utils.DhOptional
import com.ixlato.lib.milton.setu.EpicIntentProvider
import com.ixlato.lib.milton.setu.alerts.BridgeAlert
import com.ixlato.lib.mvvm.Mvvm
import io.reactivex.Single
import timber.log.Timber

data class MyChartAlertAction(
    val alert: BridgeAlert,
) : BridgingCommonAction, Parcelable {

    override val flow: Single<Mvvm.Flow>
        get() {
        val intentProvider: EpicIntentProvider = koin.get()

        return Single.just(alert)
            .map {
                // Only the first alert is used. An empty list yields an empty optional, which the
                // next map turns into Flow.None.
                if (it.alerts.isNotEmpty()) {
                    intentProvider.getAlertActivityIntent(it.person, it.alerts.first())
                } else {
                    Timber.e("ERROR cannot get myChart alert Intent for multiple alerts in $alert")
                    DhOptional<Intent>(null)
                }
            }
            .map {
                val item = it.item
                // A null intent from the provider also ends in Flow.None rather than an error.
                if (item != null) {
                    AlertActionFlow(item, alert.person)
                } else {
                    Timber.e("ERROR, could not get the myChart intent for the alert: $alert")
                    Mvvm.Flow.None
                }
            }
    }

    companion object CREATOR : Parcelable.Creator<MyChartAlertAction> {
        override fun createFromParcel(parcel: Parcel): MyChartAlertAction {
            return MyChartAlertAction(
                parcel.readParcelable(MyChartAlertAction::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<MyChartAlertAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(alert, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
