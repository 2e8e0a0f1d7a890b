/*
 * Describes a multi-select filter, built from JSON through Moshi field names, that draws itself
 * through CommonFilterMultiSelectView and can be sent between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel must stay in lockstep. Both walk the fields in the
 * same order, and each nullable object is preceded by an int flag of 1 or 0. The values list is
 * also preceded by its size. Adding or reordering a field means changing both sides the same way.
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

/**
 * type and param stay private, and param reaches callers only through getFilterKeys.
 */
data class CommonFilterMultiSelect(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "param") private val param: String? = null,
    @Json(name = "header") val header: CommonText? = null,
    @Json(name = "values") val values: List<CommonFilterValue>? = null,
    @Json(name = "accent_color") val accentColor: CommonColor? = null,
    @Json(name = "value_text_style_selected") val textStyleSelected: CommonTextStyle? = null,
    @Json(name = "value_text_style_unselected") val textStyleUnselected: CommonTextStyle? = null,
) : CommonFilterItem, Parcelable {

    @Composable
    override fun createComposable(
        modifier: Modifier,
        selectedFilters: Set<FilterParamValue>,
        onFilterUpdated: (FilterParamValue) -> Unit,
        onNestedFilterClick: ((CommonFilter) -> Unit)?
    ) {
        // onNestedFilterClick is not passed on, so the view gets only the selection state and the
        // update callback.
        CommonFilterMultiSelectView(
            modifier,
            multiSelect = this,
            selectedFilters,
            onFilterUpdated
        )
    }

    override val filterKeys: List<String>
        get() {
        // Always returns exactly one key: a null param becomes an empty string, not an empty list.
            return listOf(param.orEmpty())
        }

    companion object {
        const val TYPE = "multi_select"

        @JvmField
        val CREATOR: Parcelable.Creator<CommonFilterMultiSelect> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(param)
        // A flag of 1 is followed by the object's own parcel data, while a flag of 0 is followed
        // by nothing.
        if (header != null) {
            dest.writeInt(1)
            header.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (values != null) {
            dest.writeInt(1)
            // The size lets the reader know how many entries follow. An empty list writes 1 then
            // 0, which keeps it distinct from null, which writes only 0.
            dest.writeInt(values.size)
            values.forEach { it.writeToParcel(dest, flags) }
        }
        else {
            dest.writeInt(0)
        }
        if (accentColor != null) {
            dest.writeInt(1)
            accentColor.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (textStyleSelected != null) {
            dest.writeInt(1)
            textStyleSelected.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
        if (textStyleUnselected != null) {
            dest.writeInt(1)
            textStyleUnselected.writeToParcel(dest, flags)
        }
        else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<CommonFilterMultiSelect> {
        override fun createFromParcel(parcel: Parcel): CommonFilterMultiSelect {
            val type = parcel.readString()
            val param = parcel.readString()
            var header: CommonText? = null
            // Any nonzero flag counts as present, and each read must match the order of the writes
            // in writeToParcel.
            if (parcel.readInt() != 0) {
                header = CommonText.CREATOR.createFromParcel(parcel)
            }
            var values: List<CommonFilterValue>? = null
            if (parcel.readInt() != 0) {
                // For example, three values arrive as 1, 3, then three CommonFilterValue payloads
                // read one after another.
                val valuesCount = parcel.readInt()
                values = mutableListOf<CommonFilterValue>().apply {
                    for (i in 0 until valuesCount) {
                        add(CommonFilterValue.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            var color: CommonColor? = null
            if (parcel.readInt() != 0) {
                color = parcelableCreator<CommonColor>().createFromParcel(parcel)
            }
            var textStyleSelected: CommonTextStyle? = null
            if (parcel.readInt() != 0) {
                textStyleSelected = parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
            }
            var textStyleUnselected: CommonTextStyle? = null
            if (parcel.readInt() != 0) {
                textStyleUnselected = parcelableCreator<CommonTextStyle>().createFromParcel(parcel)
            }
            // The arguments are positional and follow the constructor's declaration order.
            return CommonFilterMultiSelect(type, param, header, values, color, textStyleSelected, textStyleUnselected)
        }

        override fun newArray(size: Int): Array<CommonFilterMultiSelect?> {
            return arrayOfNulls(size)
        }
    }
}
