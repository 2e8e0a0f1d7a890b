package com.ixlato.lib.gozio.ui.main

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.gozio.DebugPcapData
import com.ixlato.lib.gozio.api.response.GozioStyle
import com.ixlato.lib.gozio.db.model.GozioMapPOI
import com.ixlato.lib.gozio.ui.outdoor.OutdoorMapViewDefaults
import com.ixlato.lib.milton.common.filter.CommonFilter
import com.ixlato.lib.mvvm.DhBaseViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.google.android.gms.maps.model.LatLng
import com.goziohealth.ips.GZMLocation

/**
 * The starting State is handed in by the caller and exposed through the overridden initialState,
 * so the base view model begins from exactly this snapshot rather than building its own.
 */
class GozioMainViewModel(
    override val initialState: State
) : DhBaseViewModel<GozioMainViewModel.State>() {

    /**
     * As a data class, State changes are made by copying into a new instance, and equality
     * compares every field, including each element of list.
     */
    data class State(
        val style: GozioStyle?,
        val viewType: GozioViewType?,
        val location: GZMLocation?,
        val searchState: GozioSearchState,
        val otherSearchState: GozioSearchState,
        val list: List<Parcelable?>,
        val detailParams: GozioMainDetailParams?,
        val outdoorData: OutdoorData?,
        val indoorData: IndoorData?,
        val filter: CommonFilter?,
        val isEnabled: Boolean,
        val debugPcapData: DebugPcapData?,
        val isPinned: Boolean,
        val isExpanded: Boolean
    ) : Mvvm.State {
        companion object {
            /**
             * createFromParcel reads fields strictly in declaration order, so any writer must emit
             * the same sequence. Nested nullables use an int flag, while readParcelable and
             * readValue carry their own null marker. For example, a null detailParams consumes a
             * single 0, and the next int read is outdoorData's flag. For the booleans, any nonzero
             * int reads as true.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<State> {
                // Nullable fields are preceded by an int flag, 0 meaning null
                override fun createFromParcel(parcel: Parcel) = State(
                    style = if (parcel.readInt() == 0) null else GozioStyle.CREATOR.createFromParcel(parcel),
                    viewType = parcel.readParcelable(State::class.java.classLoader),
                    location = parcel.readValue(State::class.java.classLoader) as GZMLocation?,
                    searchState = GozioSearchState.CREATOR.createFromParcel(parcel),
                    otherSearchState = GozioSearchState.CREATOR.createFromParcel(parcel),
                    list = List(parcel.readInt()) {
                        // The element count is read first, then one entry per slot; readParcelable
                        // can return null for an entry, which is why list is typed
                        // List<Parcelable?>. A count of 0 yields an empty list.
                        parcel.readParcelable<Parcelable>(State::class.java.classLoader)
                    },
                    detailParams = if (parcel.readInt() == 0) null else GozioMainDetailParams.CREATOR.createFromParcel(parcel),
                    outdoorData = if (parcel.readInt() == 0) null else OutdoorData.CREATOR.createFromParcel(parcel),
                    indoorData = if (parcel.readInt() == 0) null else IndoorData.CREATOR.createFromParcel(parcel),
                    filter = parcel.readParcelable(State::class.java.classLoader),
                    isEnabled = parcel.readInt() != 0,
                    debugPcapData = if (parcel.readInt() == 0) null else DebugPcapData.CREATOR.createFromParcel(parcel),
                    isPinned = parcel.readInt() != 0,
                    isExpanded = parcel.readInt() != 0
                )

                // Parcelable.Creator requires a typed array of the requested size, so each slot
                // starts as null.
                override fun newArray(size: Int): Array<State?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Outdoor map settings kept with State: the external POIs, a default map centre and a zoom
         * level, parcelled by hand so that writeToParcel and CREATOR must stay in matching order.
         */
        data class OutdoorData(
            val externalMapPOIs: List<GozioMapPOI>,

            val mapDefaultLatLng: LatLng,

            val outdoorZoomLevel: Int
        ) : Parcelable {
            companion object {
                /**
                 * No POIs, centred at 0.0, 0.0, with the library's default zoom.
                 */
                val EMPTY = OutdoorData(emptyList(), LatLng(0.0, 0.0), OutdoorMapViewDefaults.mapZoom)

                @JvmField
                val CREATOR: Parcelable.Creator<OutdoorData> = object : Parcelable.Creator<OutdoorData> {
                    // Reads count, POIs, LatLng, then zoom, mirroring writeToParcel. POIs are read
                    // through GozioMapPOI.CREATOR because they were written inline without class
                    // names. The !! makes a null LatLng throw instead of producing an instance
                    // with no centre.
                    override fun createFromParcel(parcel: Parcel) = OutdoorData(
                        List(parcel.readInt()) { GozioMapPOI.CREATOR.createFromParcel(parcel) },
                        parcel.readParcelable(OutdoorData::class.java.classLoader)!!,
                        parcel.readInt()
                    )

                    override fun newArray(size: Int) = arrayOfNulls<OutdoorData>(size)
                }
            }

            /**
             * Falls back per value when gozioDefault or one of its fields is null. For example, a
             * null gozioDefault gives LatLng(0.0, 0.0) and OutdoorMapViewDefaults.mapZoom, the
             * same as EMPTY apart from the POIs passed in.
             */
            constructor(externalMapPOIs: List<GozioMapPOI>, gozioDefault: GozioStyle.GozioDefaults?) : this(
                externalMapPOIs = externalMapPOIs,
                mapDefaultLatLng = LatLng(gozioDefault?.defaultSiteLat ?: 0.0, gozioDefault?.defaultSiteLon ?: 0.0),
                outdoorZoomLevel = gozioDefault?.defaultZoom ?: OutdoorMapViewDefaults.mapZoom
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The count must come first, because the POIs that follow carry no per-item marker
                // that the reader could use to find where the list ends.
                parcel.writeInt(externalMapPOIs.size)
                externalMapPOIs.forEach { marker ->
                    marker.writeToParcel(parcel, flags)
                }

                // writeParcelable stores the class name before the content, which lets
                // readParcelable with OutdoorData's class loader rebuild the LatLng.
                parcel.writeParcelable(mapDefaultLatLng, flags)
                parcel.writeInt(outdoorZoomLevel)
            }

            /**
             * 0 declares that no file descriptors are among the parcelled contents.
             */
            override fun describeContents() = 0
        }
    }

}
