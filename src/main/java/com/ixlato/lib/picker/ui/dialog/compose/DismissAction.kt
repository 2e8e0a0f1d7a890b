/*
 * A singleton action that survives a Parcel round trip: writing stores one int, and reading
 * consumes it and always returns this same instance.
 */
package com.ixlato.lib.picker.ui.dialog.compose

import android.os.Parcel
import android.os.Parcelable

import com.ixlato.lib.common.action.CommonAction
import com.ixlato.lib.mvvm.Mvvm

internal object DismissAction : CommonAction, Mvvm.Flow {

    @JvmField
    val CREATOR: Parcelable.Creator<DismissAction> = object : Parcelable.Creator<DismissAction> {
        // The int is read only to move the parcel past what writeToParcel wrote; its value is
        // ignored.
        override fun createFromParcel(p: Parcel) = p.readInt().let { DismissAction }

        override fun newArray(size: Int): Array<DismissAction?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }
}
