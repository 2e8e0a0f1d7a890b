/*
 * Defines a single-choice filter that Moshi builds from JSON and that travels between Android
 * components as a Parcelable. Its only filter key is its param, and it draws itself through
 * CommonFilterSingleSelectView, passing along the current selections and the update callback. The
 * Parcel layout is two strings, then each nullable object preceded by a 1 or 0 presence flag, and
 * the values list also carries its size. writeToParcel and CREATOR must keep exactly the same
 * field order, or every later read is misaligned.
 */
package com.ixlato.lib.milton.common.filter

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonColor
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.CommonTextStyle
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.squareup.moshi.Json

data class CommonFilterSingleSelect(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "param") private val param: String? = null,
    @Json(name = "header") val header: CommonText? = null,
    @Json(name = "values") val values: List<CommonFilterValue>? = null,
    @Json(name = "accent_color") val accentColor: CommonColor? = null,
    @Json(name = "value_text_style_selected") val textStyleSelected: CommonTextStyle? = null,
    @Json(name = "value_text_style_unselected") val textStyleUnselected: CommonTextStyle? = null,
) : CommonFilterItem {

    /**
     * A null param still yields a one-element list, because orEmpty replaces it before listOf.
     */
    override val filterKeys: List<String> get() = listOf(param.orEmpty())

    @Composable
    override fun createComposable(
        modifier: Modifier,
        selectedFilters: Set<FilterParamValue>,
        onFilterUpdated: (FilterParamValue) -> Unit,
        onNestedFilterClick: ((CommonFilter) -> Unit)?
    ) = CommonFilterSingleSelectView(modifier, this, selectedFilters, onFilterUpdated)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(param)
        // Writing 1 before the object and 0 in its place lets the reader know whether to call the
        // nested CREATOR or return null.
        header?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        // For two values this writes 1, then 2, then each CommonFilterValue's two strings; a null
        // list writes only 0.
        values?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach(
                action = {
                    it.writeToParcel(parcel, flags)
                }
            )
        } ?: parcel.writeInt(0)
        accentColor?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        textStyleSelected?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        textStyleUnselected?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    companion object {
        const val TYPE = "single_select"

        @JvmField
        val CREATOR: Parcelable.Creator<CommonFilterSingleSelect> = object : Parcelable.Creator<CommonFilterSingleSelect> {
            // Kotlin evaluates these positional arguments left to right, so each read consumes the
            // Parcel in the same order writeToParcel produced it.
            override fun createFromParcel(parcel: Parcel) = CommonFilterSingleSelect(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else CommonText.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else {
                    // The size is read only after the presence flag is nonzero, matching the write
                    // side.
                    val size = parcel.readInt()
                    val temp = ArrayList<CommonFilterValue>(size)
                    repeat(size) {
                        temp.add(CommonFilterValue.CREATOR.createFromParcel(parcel))
                    }
                    temp
                },
                if (parcel.readInt() == 0) null else parcelableCreator<CommonColor>().createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcelableCreator<CommonTextStyle>().createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<out CommonFilterSingleSelect?> = arrayOfNulls(size)
        }
    }
}
