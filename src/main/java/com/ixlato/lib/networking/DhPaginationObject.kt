/*
 * Holds the state of a paged list fetch as an immutable, parcelable value. Callers start from a
 * fresh or reset object and check canGetNextPage before asking for more. When a page arrives, they
 * replace the object with the result of increment, which appends the page to the items so far and
 * advances the counters. An empty page marks the end. writeToParcel and the nested Creator must
 * handle the fields in the same order.
 */
package com.ixlato.lib.networking

import android.os.Parcel
import android.os.Parcelable

data class DhPaginationObject<T : Parcelable>(
    val currentPage: Int = 1,
    val nextPage: Int = 1,
    val isLastPage: Boolean = false,
    val lastQuery: String = "",
    val currentList: List<T> = listOf()
) : Parcelable {

    fun isEmpty() = currentList.isEmpty()
    /**
     * At least one item must already be loaded, so the first page is fetched without this check.
     * For example, a default object (current 1, next 1) after increment of a non-empty page
     * becomes current 1, next 2, and then returns true.
     */
    fun canGetNextPage() = currentList.isNotEmpty() && nextPage != currentPage && !isLastPage
    fun isQueryTheSame(newQuery: String) = lastQuery == newQuery
    /**
     * Drops the items and the query, and starts both counters at initialPage.
     */
    fun reset(initialPage: Int = 1) = DhPaginationObject<T>(initialPage, initialPage, false)

    fun increment(
        newItems: List<T>,
        newQuery: String = ""
    ) = DhPaginationObject(
        currentPage = nextPage,
        nextPage = nextPage + 1,
        isLastPage = newItems.isEmpty(),
        lastQuery = newQuery,
        currentList = ArrayList<T>().also {
            it.addAll(currentList)
            it.addAll(newItems)
        }
    )

    /**
     * The field order here must match createFromParcel exactly; the list is written as its size
     * followed by each item.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentPage)
        parcel.writeInt(nextPage)
        parcel.writeInt(if (isLastPage) 1 else 0)
        parcel.writeString(lastQuery)
        parcel.writeInt(currentList.size)
        currentList.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator<T : Parcelable> : Parcelable.Creator<DhPaginationObject<T>> {
        override fun createFromParcel(parcel: Parcel) = DhPaginationObject<T>(
            currentPage = parcel.readInt(),
            nextPage = parcel.readInt(),
            isLastPage = parcel.readInt() != 0,
            lastQuery = parcel.readString()!!,
            currentList = parcel.readInt().let { size ->
                ArrayList<T>(size).also {
                    for (i in 0 until size) {
                        @Suppress("UNCHECKED_CAST")
                        it.add(parcel.readParcelable<T>(DhPaginationObject::class.java.classLoader) as T)
                    }
                }
            }
        )

        override fun newArray(size: Int): Array<DhPaginationObject<T>?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator<Parcelable>()
    }
}
