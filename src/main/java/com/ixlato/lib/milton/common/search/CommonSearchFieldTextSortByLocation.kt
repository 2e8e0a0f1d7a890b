/*
 * Defines the icon size used when sorting search results by location.
 *
 * Defines a search field that pairs a text input with an icon for turning on sorting by location;
 * it is read from JSON and can be passed through a Parcel. When drawn, it gets location state from
 * a view model tied to the hosting activity through Koin. Whenever that state changes, it swaps
 * the location entries in the current params for the view model's. Text edits are merged with the
 * same location params before being reported through onUpdated. Tapping the icon calls the view
 * model, whose next state flows back through those params, and the icon shows as selected only
 * when the params say location sort is on.
 */
package com.ixlato.lib.milton.common.search

import androidx.compose.ui.unit.dp
import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import com.ixlato.lib.milton.attemptLocationParamsParse
import com.ixlato.lib.milton.attemptToRemoveLocationParams
import com.ixlato.lib.milton.circleRippleClickable
import com.ixlato.lib.milton.common.textfield.CommonTextFieldInputType
import com.ixlato.lib.milton.common.theme.CommonImage
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.updateParams
import com.squareup.moshi.Json
import org.koin.androidx.viewmodel.ext.android.viewModel

private val SortByLocationIconSize = 24.dp

internal data class CommonSearchFieldTextSortByLocation(
    @Json(name = "type") private val type: String? = null,
    @Json(name = "text_search") val textSearch: CommonSearchFieldText? = null,
    @Json(name = "location_sort") val locationSort: LocationSort? = null
) : CommonSearchField {
    /**
     * Both are copied from textSearch when the object is built, so they are null whenever
     * textSearch is null.
     */
    val inputType: CommonTextFieldInputType? = textSearch?.inputType
    override val param: String? = textSearch?.param

    @Composable
    override fun createComposable(
        modifier: Modifier,
        backgroundColor: Color,
        params: Set<FilterParamValue>,
        onUpdated: (Set<FilterParamValue>) -> Unit,
        onActionClicked: (CommonSearchField.Action) -> Unit,
        imeAction: ImeAction?
    ) {
        // The cast throws a ClassCastException if this composable is hosted by anything other than
        // an AppCompatActivity.
        val activity = LocalContext.current as AppCompatActivity
        val viewModel = activity.viewModel<CommonSearchLocationViewModel>()
        // Until the observable emits, the state holds EMPTY, so the first pass sees empty location
        // params.
        val commonSearchLocationState = viewModel.value.getStateObservable().subscribeAsState(
            CommonSearchLocationViewModel.State.EMPTY
        )
        // When the location state is changed, we need to update our params
        LaunchedEffect(commonSearchLocationState.value) {
            // This also runs on first composition. Any location params already in the set are
            // removed and replaced with the view model's, so location values are never doubled.
            // Other filter params stay as they are.
            onUpdated(
                commonSearchLocationState.value.locationParams.paramsForApi.updateParams(
                    params.attemptToRemoveLocationParams()
                )
            )
        }
        // Knock off the lets to make working with these nullable vals nicer
        val textSearch = textSearch
        // These local copies let the null checks below smart-cast the properties.
        val locationSort = locationSort
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The text field takes all width left over by the icon. Each edit it reports is merged
            // again with the current location params, so typing never drops the location filter.
            // ImeAction.Search is always passed here, whatever imeAction the caller gave.
            textSearch?.createComposable(Modifier.weight(1F), backgroundColor, params, { updatedParams ->
                onUpdated(
                    commonSearchLocationState.value.locationParams.paramsForApi.updateParams(
                        updatedParams
                    )
                )
            }, onActionClicked, ImeAction.Search)
            // The icon is drawn only when both images are present; if either is null, only the
            // text field shows.
            if (locationSort?.iconSelected != null && locationSort.iconUnselected != null) {
                // Padding applies only when the text field sits beside the icon. For example, with
                // textSearch null the icon gets 0.dp start and top padding.
                val setLocationSpacing = textSearch != null
                val setLocationModifier = Modifier.align(Alignment.CenterVertically)
                    .padding(
                        start = if (setLocationSpacing) CommonSize.large else 0.dp,
                        top = if (setLocationSpacing) CommonSize.default else 0.dp
                    )
                Box(
                    modifier = setLocationModifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    // A tap only asks the view model to change state. The new state then reaches
                    // the LaunchedEffect above, which sends updated params through onUpdated, and
                    // those params decide the icon.
                    val setLocationInnerModifier = Modifier.size(SortByLocationIconSize).circleRippleClickable(onClick = {
                        viewModel.value.setSortByLocation()
                    })
                    // If the params can't be parsed as location params, the result is null, which
                    // counts as not selected.
                    val isSelected = params.attemptLocationParamsParse()?.isLocationSortEnabled == true
                    if (isSelected) {
                        locationSort.iconSelected.toCompose(
                            modifier = setLocationInnerModifier
                        )
                    } else {
                        locationSort.iconUnselected.toCompose(
                            modifier = setLocationInnerModifier
                        )
                    }
                }
            }
        }
    }

    internal class LocationSort(
        @Json(name = "icon_selected") val iconSelected: CommonImage? = null,
        @Json(name = "icon_unselected") val iconUnselected: CommonImage? = null
    ) : Parcelable {

        /**
         * createFromParcel must read back exactly this order: selected flag and image, then
         * unselected flag and image.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A leading 0/1 flag marks whether each nullable icon follows
            if (iconSelected == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                iconSelected.writeToParcel(parcel, flags)
            }
            if (iconUnselected == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                iconUnselected.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LocationSort> {
                override fun createFromParcel(parcel: Parcel): LocationSort {
                    // Kotlin evaluates arguments from left to right, so the selected icon's flag
                    // and data are read before the unselected icon's, matching the write order.
                    return LocationSort(
                        if (parcel.readInt() == 0) null else parcelableCreator<CommonImage>().createFromParcel(parcel),
                        if (parcel.readInt() != 0) parcelableCreator<CommonImage>().createFromParcel(parcel) else null
                    )
                }

                override fun newArray(size: Int): Array<LocationSort?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type string comes first and may be null; the reader takes it back with readString in
        // the same position.
        parcel.writeString(type)
        // A leading 0/1 flag marks whether each nullable value follows
        if (textSearch == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            textSearch.writeToParcel(parcel, flags)
        }
        if (locationSort == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            locationSort.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * This is a type identifier string for this field kind.
         */
        const val TYPE = "text_search_location_sort"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonSearchFieldTextSortByLocation> {
            override fun createFromParcel(parcel: Parcel): CommonSearchFieldTextSortByLocation {
                // This reads back type, then the text field's flag and data, then the location
                // sort's flag and data, mirroring writeToParcel. Changing either side alone
                // corrupts every read after it.
                return CommonSearchFieldTextSortByLocation(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcelableCreator<CommonSearchFieldText>().createFromParcel(parcel),
                    if (parcel.readInt() != 0) LocationSort.CREATOR.createFromParcel(parcel) else null
                )
            }

            override fun newArray(size: Int): Array<CommonSearchFieldTextSortByLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
