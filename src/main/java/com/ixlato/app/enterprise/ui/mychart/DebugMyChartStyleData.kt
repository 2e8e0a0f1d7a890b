/*
 * Carries a style file name and its MyChart style through a Parcel so a debug login screen can be
 * opened with them. It also exposes the flow that opens that screen with this data.
 */
package com.ixlato.app.enterprise.ui.mychart

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.mychart.api.responses.CommonMyChartStyle

/** Class used to launch a flow to debug MyChart styles from a file. */
data class DebugMyChartStyleData(
    val fileName: String,
    val myChartLoginStyle: CommonMyChartStyle
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the name first and then the style; createFromParcel must read them back in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(fileName)
            writeParcelable(myChartLoginStyle, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<DebugMyChartStyleData> {
        override fun createFromParcel(parcel: Parcel): DebugMyChartStyleData {
            // Both reads use !!, so a parcel with a missing name or style throws instead of
            // building an object.
            return DebugMyChartStyleData(
                fileName = parcel.readString()!!,
                myChartLoginStyle = parcel.readParcelable(DebugMyChartStyleData::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<DebugMyChartStyleData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The flow is not written to the parcel. Each instance, including one restored from a parcel,
     * builds its own.
     */
    val flow: Mvvm.Flow = MyChartLoginFragment.Flow(this)
}
