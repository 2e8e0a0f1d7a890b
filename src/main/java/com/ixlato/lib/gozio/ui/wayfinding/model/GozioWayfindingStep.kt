/*
 * Models one wayfinding step whose title text and icon are tinted according to whether the step is
 * active. Only the raw constructor values are written to a Parcel. The title and icon are rebuilt
 * from those values when the creator calls the constructor, so the tint is recomputed rather than
 * stored. writeToParcel and createFromParcel must keep the same field order, or values will be
 * read into the wrong properties.
 */
package com.ixlato.lib.gozio.ui.wayfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle

data class GozioWayfindingStep(
    val isActive: Boolean,
    val backgroundColor: CommonColor?,
    private val _icon: CommonImage?,
    private val contentColorActive: CommonColor?,
    private val contentColorInactive: CommonColor?,
    private val stepTitle: String,
    private val rawStepStyle: CommonTextStyle?,
) : Parcelable {
    /**
     * Copies the style with the active or inactive content color; a null style stays null, leaving
     * the text unstyled.
     */
    val title = CommonText(stepTitle, rawStepStyle?.copy(color = if (isActive) contentColorActive else contentColorInactive))
    val icon = _icon?.copy(tint = if (isActive) contentColorActive else contentColorInactive)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written as 1 or 0 because it is read back with readInt, where any nonzero value means
        // active.
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeParcelable(backgroundColor, flags)
        parcel.writeParcelable(_icon, flags)
        parcel.writeParcelable(contentColorActive, flags)
        parcel.writeParcelable(contentColorInactive, flags)
        parcel.writeString(stepTitle)
        parcel.writeParcelable(rawStepStyle, flags)
    }

    companion object CREATOR : Parcelable.Creator<GozioWayfindingStep> {
        override fun createFromParcel(parcel: Parcel) = GozioWayfindingStep(
            isActive = parcel.readInt() != 0,
            backgroundColor = parcel.readParcelable(GozioWayfindingStep::class.java.classLoader),
            _icon = parcel.readParcelable(GozioWayfindingStep::class.java.classLoader),
            contentColorActive = parcel.readParcelable(GozioWayfindingStep::class.java.classLoader),
            contentColorInactive = parcel.readParcelable(GozioWayfindingStep::class.java.classLoader),
            stepTitle = parcel.readString()!!,
            rawStepStyle = parcel.readParcelable(GozioWayfindingStep::class.java.classLoader)
        )
        override fun newArray(size: Int) = arrayOfNulls<GozioWayfindingStep?>(size)
    }
}
