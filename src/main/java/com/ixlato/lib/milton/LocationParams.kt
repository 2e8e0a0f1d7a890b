/*
 * Holds an optional coordinate pair and a sort-by-location flag, and turns them into filter
 * parameters for API requests and analytics. Parcelling is hand-written: each nullable coordinate
 * is preceded by an int presence flag, and the reader must consume fields in exactly the order
 * writeToParcel emits them. The companion compares two instances, or two parameter sets, to detect
 * a change of the sort option only.
 * The Set<FilterParamValue> extensions at the end parse, strip or keep these parameters in a set.
 */
package com.ixlato.lib.milton

import android.os.Parcel
import android.os.Parcelable
import com.ixlato.lib.milton.paramvalue.FilterParamValue
import com.ixlato.lib.milton.paramvalue.impl.toParamWithKey
import com.ixlato.lib.milton.paramvalue.findValueWithKey
import com.ixlato.lib.milton.paramvalue.hasKey

data class LocationParams(val latitude: Double?, val longitude: Double?, val isLocationSortEnabled: Boolean): Parcelable {
    /**
     * Both coordinates must be present and in range; for example, latitude 91.0 with longitude
     * 10.0 gives false, as does any null coordinate.
     */
    val isValidLocation = latitude != null && longitude != null && latitude in -90.0..90.0 && longitude in -180.0..180.0

    // used to pass location params to api
    val paramsForApi : Set<FilterParamValue>  = setOf(
        longitude.toParamWithKey(API_KEY_LONGITUDE),
        latitude.toParamWithKey(API_KEY_LATITUDE),
        isLocationSortEnabled.toParamWithKey(API_KEY_SORT_BY_LOCATION)
    )
    /**
     * Carries only the sort flag, so coordinates are left out of analytics.
     */
    val paramsForAnalytics : Set<FilterParamValue> = setOf(
        isLocationSortEnabled.toParamWithKey(API_KEY_SORT_BY_LOCATION)
    )

    override fun toString(): String {
        return "LocationParams(lat=$latitude,lon=$longitude,isLocationSort=$isLocationSortEnabled)"
    }

    companion object {
        fun locationSortOptionChanged(param1: LocationParams?, param2: LocationParams?): Boolean {
            // If either is null, the sort option is not changing
            if (param1 == null || param2 == null) {
                return false
            }

            // compare the state
            return param1.isLocationSortEnabled != param2.isLocationSortEnabled
        }

        /**
         * Each set is parsed first; if either parse yields null the result is false, the same as
         * in the nullable overload.
         */
        fun locationSortOptionChanged(param1: Set<FilterParamValue>, param2: Set<FilterParamValue>): Boolean {
            return locationSortOptionChanged(param1.attemptLocationParamsParse(), param2.attemptLocationParamsParse())
        }

        @JvmField
        val CREATOR: Parcelable.Creator<LocationParams> = Creator()

        const val API_KEY_LATITUDE = "latitude"
        const val API_KEY_LONGITUDE = "longitude"
        const val API_KEY_SORT_BY_LOCATION = "is_sort_by_location"
    }

    class Creator : Parcelable.Creator<LocationParams> {
        override fun createFromParcel(parcel: Parcel): LocationParams {
            // Reads the presence int before the double, mirroring writeToParcel; a 0 means no
            // double follows.
            val latitude: Double? = if (parcel.readInt() == 0) null else parcel.readDouble()
            val longitude: Double? = if (parcel.readInt() == 0) null else parcel.readDouble()
            return LocationParams(
                latitude = latitude,
                longitude = longitude,
                isLocationSortEnabled = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LocationParams?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        // The flag is written last as 1 or 0, and createFromParcel treats any nonzero value as
        // true.
        parcel.writeInt(if (isLocationSortEnabled) 1 else 0)
    }
}

fun Set<FilterParamValue>.attemptLocationParamsParse(): LocationParams? {
    // Look for the minimum params to parse here
    if (!hasKey("is_sort_by_location")) return null
    // A non-Boolean value yields null, as if the key were absent.
    val isSortByLocation = findValueWithKey("is_sort_by_location") as? Boolean ?: return null

    // Coordinates stay optional: a missing or non-Double value becomes null without failing the
    // parse.
    return LocationParams(
        latitude = (findValueWithKey("latitude") as? Double),
        longitude = (findValueWithKey("longitude") as? Double),
        isLocationSortEnabled = isSortByLocation
    )
}

fun Set<FilterParamValue>.attemptToRemoveLocationParams(): Set<FilterParamValue> {
    // Only strip the location params when they can be parsed
    if (attemptLocationParamsParse() == null) return this

    return asSequence().filter {
        it.key != "latitude"
    }.filter {
        it.key != "longitude"
    }.filter {
        it.key != "is_sort_by_location"
    }.toSet()
}

fun Set<FilterParamValue>.attemptToRemoveLocationCoordinates(): Set<FilterParamValue> {
    // Unlike attemptToRemoveLocationParams, this keeps "is_sort_by_location" and strips
    // coordinates unconditionally.
    return asSequence()
        .filter { it.key != "latitude" }
        .filter { it.key != "longitude" }
        .filter { it.value != "" }
        .toSet()
}

fun Set<FilterParamValue>.clear(leaveLocationParams: Boolean = false): Set<FilterParamValue> {
    if (!leaveLocationParams) return setOf()

    // When requested, the location params are kept in place
    return attemptLocationParamsParse()?.paramsForApi ?: setOf()
}
