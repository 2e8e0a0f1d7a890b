/*
 * Holds the screen state for a Gozio map view model and writes its Parcel form by hand, so the
 * state can be saved and rebuilt. State gathers the style, view type, user location, separate
 * outdoor and indoor search states, history, detail, map data, filters and flags. writeToParcel
 * emits these in a fixed order, and each CREATOR reads them back in exactly that order.
 * GozioSearchState does the same for one search and derives its empty and in-flight flags from its
 * own fields. The EMPTY values supply the starting state.
 */
package com.ixlato.lib.gozio.ui.main

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.api.GozioSortOrder
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.floors.MapBuilding
import com.ixlato.lib.gozio.ui.indoor.IndoorMapPoi
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.milton.compose.CommonLazyItem
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.isEmptyParams
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.goziohealth.ips.GZMLocation
import kotlinx.parcelize.Parcelize

/**
 * The view model body declares nothing beyond its State type, which it passes to the base class as
 * the type parameter.
 */
class GozioMainViewModel :
    DhBaseViewModel<GozioMainViewModel.State>() {
    data class State(
        val style: GozioStyle?,
        val currentViewType: GozioViewType,
        val userGZMLocation: GZMLocation?,
        val outdoorSearchState: GozioSearchState,
        val indoorSearchState: GozioSearchState,
        val historyItems: List<CommonLazyItem>,
        val detailParams: GozioMainDetailParams?,
        val outdoorData: OutdoorData?,
        val indoorData: IndoorData?,
        val filters: CommonFilter,
        val searchLoading: Boolean,
        val debugPcapData: DebugPcapData?,
        val clickedCenterOnMe: Boolean,
        val disclosureDenied: Boolean
    ) : Mvvm.State {
        /**
         * The write order here must match createFromParcel field for field. Each nullable nested
         * parcelable is preceded by an int, 1 when present and 0 when null, so the reader knows
         * whether to call the nested CREATOR. A new field must be added to both methods at the
         * same position.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (style != null) {
                dest.writeInt(1)
                style.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
            dest.writeParcelable(currentViewType, flags)
            // writeValue records a type tag with the value, so a null location needs no separate
            // flag. It is read back with readValue and a nullable cast.
            dest.writeValue(userGZMLocation)
            // Both search states are non-null and are written without a flag, outdoor first and
            // then indoor. The reader calls GozioSearchState.CREATOR twice in the same order.
            outdoorSearchState.writeToParcel(dest, flags)
            indoorSearchState.writeToParcel(dest, flags)
            // The list is written as its size followed by each item, and the reader rebuilds it
            // with List(size).
            dest.writeInt(historyItems.size)
            for (item in historyItems) {
                dest.writeParcelable(item, flags)
            }
            if (detailParams != null) {
                dest.writeInt(1)
                detailParams.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
            if (outdoorData != null) {
                dest.writeInt(1)
                outdoorData.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
            if (indoorData != null) {
                dest.writeInt(1)
                indoorData.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
            dest.writeParcelable(filters, flags)
            // Booleans travel as ints, 1 or 0, and the reader turns them back with != 0.
            dest.writeInt(if (searchLoading) 1 else 0)
            if (debugPcapData != null) {
                dest.writeInt(1)
                debugPcapData.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
            dest.writeInt(if (clickedCenterOnMe) 1 else 0)
            dest.writeInt(if (disclosureDenied) 1 else 0)
        }

        override fun describeContents(): Int = 0

        /**
         * Describes the search for one map mode. The private lastCompletedSearchParams is only
         * compared against the current query and suggested search, to tell whether searchItems
         * match the current inputs.
         */
        data class GozioSearchState(
            val searchQuery: Set<FilterParamValue>,
            val selectedSuggestedSearch: GozioStyle.SuggestedSearch?,
            val selectedFilters: Set<FilterParamValue>,
            private val lastCompletedSearchParams: SearchParams,
            val searchItems: List<CommonLazyItem>
        ) : Parcelable {
            override fun describeContents(): Int = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                // Sets are written as a size plus their items. The reader collects them into a
                // list and then calls toSet.
                dest.writeInt(searchQuery.size)
                for (item in searchQuery) {
                    dest.writeParcelable(item, flags)
                }

                if (selectedSuggestedSearch == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    selectedSuggestedSearch.writeToParcel(dest, flags)
                }

                dest.writeInt(selectedFilters.size)
                for (item in selectedFilters) {
                    dest.writeParcelable(item, flags)
                }

                // Written with no null flag, so this value is always present. It is read back with
                // SearchParams.CREATOR.
                lastCompletedSearchParams.writeToParcel(dest, flags)

                dest.writeInt(searchItems.size)
                for (item in searchItems) {
                    dest.writeParcelable(item, flags)
                }
            }

            /**
             * These derived flags are not parceled. They are computed again each time an instance
             * is built, including by copy or createFromParcel.
             */
            val emptySearch: Boolean = searchQuery.isEmptyParams() && selectedSuggestedSearch == null

            /**
             * True when the query or the suggested search differs from the one recorded as last
             * completed. For example, if the query changes from {} to {a} while the recorded query
             * is still {}, the flag is true until those recorded params are updated.
             */
            private val searchInFlight: Boolean =
                searchQuery != lastCompletedSearchParams.searchQuery ||
                    selectedSuggestedSearch != lastCompletedSearchParams.selectedSuggestedSearch

            /**
             * Shows the empty state only when a search exists, no items came back, and the results
             * belong to the current inputs. For example, with query {a}, recorded query {a}, the
             * same suggested search and no items, the result is true. If the recorded query were
             * still {}, it would be false, so nothing shows while the search is pending.
             */
            val showEmptyState = !emptySearch && searchItems.isEmpty() && !searchInFlight

            companion object {
                /**
                 * The starting search has no query and no suggested search, uses
                 * GozioSortOrder.DEFAULT as the selected filters, and uses EMPTY_SEARCH as the
                 * last completed params.
                 */
                val EMPTY = GozioSearchState(
                    searchQuery = emptySet(),
                    selectedSuggestedSearch = null,
                    selectedFilters = GozioSortOrder.DEFAULT,
                    lastCompletedSearchParams = SearchParams.EMPTY_SEARCH,
                    searchItems = emptyList()
                )

                @JvmField
                val CREATOR: Parcelable.Creator<GozioSearchState> = object : Parcelable.Creator<GozioSearchState> {
                    override fun createFromParcel(parcel: Parcel): GozioSearchState {
                        return GozioSearchState(
                            MutableList(parcel.readInt()) {
                                // The !! makes any null element read from the parcel throw a
                                // NullPointerException instead of entering the set.
                                parcel.readParcelable<FilterParamValue>(GozioSearchState::class.java.classLoader)!!
                            }.toSet(),
                            if (parcel.readInt() == 0) {
                                null
                            } else {
                                GozioStyle.SuggestedSearch.CREATOR.createFromParcel(parcel)
                            },
                            MutableList(parcel.readInt()) {
                                parcel.readParcelable<FilterParamValue>(GozioSearchState::class.java.classLoader)!!
                            }.toSet(),
                            SearchParams.CREATOR.createFromParcel(parcel),
                            MutableList(parcel.readInt()) {
                                parcel.readParcelable<CommonLazyItem>(GozioSearchState::class.java.classLoader)!!
                            }
                        )
                    }

                    override fun newArray(size: Int): Array<GozioSearchState?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        @Parcelize
        data class IndoorData(
            val sdkMapData: GozioSdkMapData,
            val buildings: List<MapBuilding>,
            val mapPois: List<IndoorMapPoi>,
            val usingDefaultIndoorData: Boolean
        ) : Parcelable

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<State> = object : Parcelable.Creator<State> {
                // Constructor arguments are positional, so each read must line up with both the
                // write order and the order of State's properties.
                @Suppress("ComplexMethod")
                override fun createFromParcel(parcel: Parcel): State {
                    return State(
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            GozioStyle.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readParcelable<GozioViewType>(javaClass.classLoader)!!,
                        parcel.readValue(GZMLocation::class.java.classLoader) as GZMLocation?,
                        GozioSearchState.CREATOR.createFromParcel(parcel),
                        GozioSearchState.CREATOR.createFromParcel(parcel),
                        List(parcel.readInt()) {
                            parcel.readParcelable(javaClass.classLoader)!!
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            GozioMainDetailParams.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            OutdoorData.CREATOR.createFromParcel(parcel)
                        },
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            IndoorData.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readParcelable<CommonFilter>(javaClass.classLoader)!!,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            DebugPcapData.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * The initial state shows the outdoor view with both searches empty, no loaded data,
             * the empty filter and every flag false.
             */
            val EMPTY = State(
                style = null,
                currentViewType = GozioViewType.Outdoor,
                userGZMLocation = null,
                outdoorSearchState = GozioSearchState.EMPTY,
                indoorSearchState = GozioSearchState.EMPTY,
                historyItems = emptyList(),
                detailParams = null,
                outdoorData = null,
                indoorData = null,
                filters = CommonFilter.EMPTY,
                searchLoading = false,
                debugPcapData = null,
                clickedCenterOnMe = false,
                disclosureDenied = false
            )
        }
    }
}
