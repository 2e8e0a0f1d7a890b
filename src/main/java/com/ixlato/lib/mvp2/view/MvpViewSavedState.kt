/*
 * Parcelable saved state for custom views that holds the superclass state plus one optional
 * Bundle, written after the base state and read back in the same order through CREATOR.
 */
package com.ixlato.lib.mvp2.view

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View

class MvpViewSavedState : View.BaseSavedState {

    /**
     * Null unless a caller sets it; writeBundle and readBundle carry a null bundle through
     * unchanged.
     */
    var state: Bundle? = null

    constructor(superState: Parcelable) : super(superState)

    private constructor(parcel: Parcel) : super(parcel) {
        state = parcel.readBundle(MvpViewSavedState::class.java.classLoader)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeBundle(state)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MvpViewSavedState> {
            override fun createFromParcel(parcel: Parcel): MvpViewSavedState =
                MvpViewSavedState(parcel)

            override fun newArray(size: Int): Array<MvpViewSavedState?> =
                kotlin.arrayOfNulls(size)
        }
    }
}
