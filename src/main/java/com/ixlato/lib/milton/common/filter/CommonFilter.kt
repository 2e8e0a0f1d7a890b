/*
 * Holds a filter screen's setup, read from JSON through Moshi and passed between screens as a
 * Parcelable with hand-written parcel code. writeToParcel and CREATOR.createFromParcel must use
 * the same field order: title, subtitle, clearFilter, the filter list, then applyButton. Each
 * nullable object first gets an int flag, 0 for null and 1 for present. Callers use filters, which
 * hides null entries, instead of the raw _filters list.
 *
 * Renders a CommonFilter as a column: an optional subtitle on top, a scrolling list of its filter
 * items, then an optional apply button. The caller holds the selection; item changes go out
 * through onFilterUpdated, and the caller must pass the updated selectedFilters back for the items
 * to show them.
 */
package com.ixlato.lib.milton.common.filter

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.common.theme.CommonButton
import com.ixlato.lib.milton.common.theme.CommonText
import com.squareup.moshi.Json
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.addSemanticsTestTag
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.common.theme.toComposeIgnoreAction
import com.ixlato.lib.milton.paramvalue.FilterParamValue

data class CommonFilter(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "subtitle")
    val subtitle: CommonText? = null,
    @Json(name = "clear_filter")
    val clearFilter: CommonText? = null,
    @Json(name = "filters")
    private val _filters: List<CommonFilterItem?>? = null,
    @Json(name = "apply_button")
    val applyButton: CommonButton? = null
) : Parcelable {

    /**
     * Null entries are dropped and a missing list becomes empty, so [a, null, b] gives [a, b].
     * Lazy with NONE builds the list once but without locking, so it should only be read from one
     * thread.
     */
    val filters: List<CommonFilterItem> by lazy(LazyThreadSafetyMode.NONE) {
        _filters?.filterNotNull().orEmpty()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonFilter> {
            // Reads must follow the exact order of writeToParcel, because the parcel has no field
            // names and one shifted read corrupts every field after it.
            override fun createFromParcel(parcel: Parcel): CommonFilter {
                val title = parcel.readString()
                val subtitle = if (parcel.readInt() != 0) {
                    CommonText.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
                val clearFilter = if (parcel.readInt() != 0) {
                    CommonText.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
                // The flag keeps a null list separate from an empty one: null writes only 0, while
                // an empty list writes 1 and then a count of 0.
                val filters = if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    ArrayList<CommonFilterItem?>(count).apply {
                        for (index in 0 until count) {
                            // Each item is rebuilt with this class's class loader. A null entry
                            // written by writeParcelable comes back as null, so the raw list keeps
                            // its nulls until filters removes them.
                            add(parcel.readParcelable<CommonFilterItem>(CommonFilter::class.java.classLoader))
                        }
                    }
                } else {
                    null
                }
                val applyButton = if (parcel.readInt() != 0) {
                    parcelableCreator<CommonButton>().createFromParcel(parcel)
                } else {
                    null
                }
                return CommonFilter(
                    title = title,
                    subtitle = subtitle,
                    clearFilter = clearFilter,
                    _filters = filters,
                    applyButton = applyButton
                )
            }

            override fun newArray(size: Int): Array<CommonFilter?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        if (subtitle == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subtitle.writeToParcel(dest, flags)
        }
        if (clearFilter == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            clearFilter.writeToParcel(dest, flags)
        }
        // The raw list is written with its nulls in place, so the item count and positions match
        // what createFromParcel reads.
        if (_filters == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(_filters.size)
            _filters.forEach {
                dest.writeParcelable(it, flags)
            }
        }
        if (applyButton == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            applyButton.writeToParcel(dest, flags)
        }
    }
}

@Composable
fun CommonFilter.toCompose(
    modifier: Modifier,
    selectedFilters: Set<FilterParamValue>,
    enableApplyButton: Boolean,
    onFilterUpdated: (FilterParamValue) -> Unit,
    onApplyButtonClicked: () -> Unit,
    onNestedFilterClick: ((CommonFilter) -> Unit)? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The subtitle's value doubles as its semantics test tag.
        subtitle?.toCompose(
            modifier = Modifier.addSemanticsTestTag(subtitle.value).padding(CommonSize.large)
        )

        // The weight gives the list all the height the subtitle and button leave, so the button
        // stays at the bottom instead of scrolling away.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Every item gets the same selection set and callbacks; onNestedFilterClick may be
            // null.
            items(filters) { item ->
                item.createComposable(
                    modifier = Modifier.fillMaxWidth().padding(vertical = CommonSize.default),
                    selectedFilters = selectedFilters,
                    onFilterUpdated = onFilterUpdated,
                    onNestedFilterClick = onNestedFilterClick
                )
            }
        }

        // The button's own action is ignored; clicks go only to onApplyButtonClicked, and
        // enableApplyButton controls whether they are accepted.
        applyButton?.toComposeIgnoreAction(
            Modifier.addSemanticsTestTag(applyButton.toString()).fillMaxWidth()
                .padding(horizontal = CommonSize.large, vertical = CommonSize.default),
            enabled = enableApplyButton,
            onClick = { onApplyButtonClicked() }
        )
    }
}
