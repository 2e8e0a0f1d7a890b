/*
 * Scroll listener for paged lists: when the last visible row comes within visibleThreshold rows of
 * the end and the list has grown since the last request, it asks for the next page (pages count
 * from 1, the first load being page 0). invalidateScrollListener starts the count again.
 */
package com.ixlato.lib.component.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class DhEndlessRecyclerScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    var visibleThreshold = DEFAULT_VISIBLE_THRESHOLD

    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true

    abstract fun onLoadMore(currentPage: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied or replaced
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) loading = true
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItem + visibleThreshold >= totalItemCount) {
            currentPage++
            loading = true
            onLoadMore(currentPage)
        }
    }

    fun invalidateScrollListener() {
        currentPage = 0
        previousTotalItemCount = 0
        loading = true
    }

    companion object {
        const val DEFAULT_VISIBLE_THRESHOLD = 5
    }
}
