/*
 * A singleton action whose Parcelable support writes one marker int and, on reading, consumes that
 * int and returns the same object again.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.mvvm.Mvvm

internal object LogOutAction : CommonAction, Mvvm.Flow {

    @JvmField
    val CREATOR: Parcelable.Creator<LogOutAction> = object : Parcelable.Creator<LogOutAction> {
        // Reading the int keeps the parcel position in step with writeToParcel; the value itself
        // does not affect the result.
        override fun createFromParcel(p: Parcel) = p.readInt().let { LogOutAction }

        override fun newArray(size: Int): Array<LogOutAction?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
