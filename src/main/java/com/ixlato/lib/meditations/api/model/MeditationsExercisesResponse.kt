/*
 * Wraps one page of a paged exercise listing decoded by Moshi, exposes its items as a list that is
 * never null, and works out whether another page follows. The raw _data stays private and nullable
 * so that writeToParcel can record whether it was absent, while data swaps null for an empty list.
 * CREATOR reads back the same flag-then-value sequence the writer produced.
 */
package com.ixlato.lib.meditations.api.model

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import kotlin.LazyThreadSafetyMode

class MeditationsExercisesResponse(
    @Json(name = "current_page") val currentPage: Int? = null,
    @Json(name = "last_page") val lastPage: Int? = null,
    @Json(name = "data") private val _data: List<MeditationsExercise>? = null,
) : Parcelable {
    /**
     * Computed once on first access without locking, so it is meant for use from a single thread.
     */
    val data: List<MeditationsExercise> by lazy(LazyThreadSafetyMode.NONE) {
        _data ?: emptyList()
    }

    /**
     * Uses the page numbers when both are present: current 2 and last 5 gives true, while 5 and 5
     * gives false. If either is missing, it falls back to whether this page held any items.
     */
    val hasNext: Boolean
        get() = if (currentPage != null && lastPage != null) {
            currentPage != lastPage
        } else {
            data.isNotEmpty()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a presence flag
        if (currentPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(currentPage)
        }
        if (lastPage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(lastPage)
        }
        if (_data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(_data.size)
            for (exercise in _data) {
                exercise.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<MeditationsExercisesResponse> {
        override fun createFromParcel(parcel: Parcel): MeditationsExercisesResponse {
            // A flag of 0 means null with nothing more to read. Any other value means the int or
            // the list follows.
            val currentPage = if (parcel.readInt() == 0) null else parcel.readInt()
            val lastPage = if (parcel.readInt() == 0) null else parcel.readInt()
            val data = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<MeditationsExercise>(size)
                for (i in 0 until size) {
                    list.add(parcelableCreator<MeditationsExercise>().createFromParcel(parcel))
                }
                list
            }
            return MeditationsExercisesResponse(
                currentPage = currentPage,
                lastPage = lastPage,
                _data = data
            )
        }

        override fun newArray(size: Int): Array<MeditationsExercisesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
