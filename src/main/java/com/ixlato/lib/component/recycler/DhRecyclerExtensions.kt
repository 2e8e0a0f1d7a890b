/*
 * Kotlin extensions that set up a RecyclerView: bind installs layout manager, divider, adapter and
 * click listeners in one call. bindRefresh styles and offsets a SwipeRefreshLayout, and
 * addEndlessScrollListener attaches a paging listener. The paging listener is built from
 * linearLayoutManager, so a LinearLayoutManager (or its subclass GridLayoutManager) must already
 * be set, for example by bind. postScrollToTop jumps to the top and then calls
 * invalidateScrollListener on that same listener. JvmName exposes these functions to Java as
 * static methods of DhRecyclerExtensions.
 */
@file:JvmName("DhRecyclerExtensions")

package com.ixlato.lib.component.recycler

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The default divider and LinearLayoutManager are created from this RecyclerView's context on
 * every call. Passing null as dividerDecoration adds no divider. Because addItemDecoration
 * accumulates, binding twice with a decoration draws two.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.bind(
    adapter: RecyclerView.Adapter<T>,
    itemClickListener: RecyclerItemClickSupport.OnItemClickListener? = null,
    longClickListener: RecyclerItemClickSupport.OnItemLongClickListener? = null,
    dividerDecoration: RecyclerView.ItemDecoration? = DhDividerItemDecoration(context, RecyclerView.VERTICAL),
    layoutManagerToUse: RecyclerView.LayoutManager = LinearLayoutManager(context)
) {
    this.layoutManager = layoutManagerToUse
    dividerDecoration?.let { this.addItemDecoration(dividerDecoration) }
    this.adapter = adapter
    itemClickListener?.let { RecyclerItemClickSupport.addTo(this).setOnItemClickListener(it) }
    longClickListener?.let { RecyclerItemClickSupport.addTo(this).setOnItemLongClickListener(it) }
}

fun RecyclerView.bindRefresh(swipeRefresh: SwipeRefreshLayout, listener: SwipeRefreshLayout.OnRefreshListener) {

    swipeRefresh.setOnRefreshListener(listener)
    swipeRefresh.setColorSchemeColors(
        ContextCompat.getColor(context, R.color.dh_color_primary),
        ContextCompat.getColor(context, R.color.dh_color_primary_accent),
        ContextCompat.getColor(context, R.color.dh_color_secondary)
    )

    // Applies only when the list draws into its top padding. Then the spinner's end offset is
    // pushed below that padding, e.g. paddingTop 56 plus dh_padding_large 24 gives 80 pixels.
    if (!clipToPadding && paddingTop != 0) {
        val swipeRefreshStart = context.resources.getDimensionPixelOffset(R.dimen.dh_padding_large)
        swipeRefresh.setProgressViewOffset(false, 0, swipeRefreshStart + paddingTop)
    }
}

fun RecyclerView.addEndlessScrollListener(
    visibleThreshold: Int? = null,
    onLoadMore: ((page: Int) -> Unit)
): DhEndlessRecyclerScrollListener {
    val linearLayoutManager = this.linearLayoutManager
    val scrollListener = object : DhEndlessRecyclerScrollListener(linearLayoutManager) {
        override fun onLoadMore(currentPage: Int) {
            onLoadMore.invoke(currentPage)
        }
    }
    // A null threshold leaves the listener's own default in place.
    visibleThreshold?.let { scrollListener.visibleThreshold = it }
    addOnScrollListener(scrollListener)
    return scrollListener;
}

/**
 * An unchecked cast: it throws when the layout manager is missing or is not a LinearLayoutManager.
 */
val RecyclerView.linearLayoutManager: LinearLayoutManager
    get() = layoutManager as LinearLayoutManager

val RecyclerView.gridLayoutManager: GridLayoutManager
    get() = layoutManager as GridLayoutManager

fun RecyclerView.postScrollToTop(endlessScrollListener: DhEndlessRecyclerScrollListener) {
    // A zero delay still defers the scroll to a later pass of the message loop, after work already
    // queued such as a pending layout.
    postDelayed({
        scrollToPosition(0)
        endlessScrollListener.invalidateScrollListener()
    }, 0L)
}


/** EXTRAS **/

fun <T : RecyclerView.ViewHolder> RecyclerView.bind(adapter: RecyclerView.Adapter<T>) = bind(adapter, itemClickListener = null)

/**
 * These overloads map positional arguments onto the named ones for Java callers. Every argument
 * not given keeps the main bind's default.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.bind(
    adapter: RecyclerView.Adapter<T>,
    listener: RecyclerItemClickSupport.OnItemClickListener?
) = bind(adapter, itemClickListener = listener)

fun <T : RecyclerView.ViewHolder> RecyclerView.bind(
    adapter: RecyclerView.Adapter<T>,
    listener: RecyclerItemClickSupport.OnItemClickListener?,
    listener2: RecyclerItemClickSupport.OnItemLongClickListener?
) = bind(adapter, itemClickListener = listener, longClickListener = listener2)

fun <T : RecyclerView.ViewHolder> RecyclerView.bind(
    adapter: RecyclerView.Adapter<T>,
    listener: RecyclerItemClickSupport.OnItemClickListener?,
    listener2: RecyclerItemClickSupport.OnItemLongClickListener?,
    decoration: RecyclerView.ItemDecoration?
) = bind(adapter, itemClickListener = listener, longClickListener = listener2, dividerDecoration = decoration)
