/*
 * Adds item click and long-click listeners to a RecyclerView: each child view gets the listeners
 * as it is attached, and they report the adapter position of the tapped row.
 */
package com.ixlato.lib.component.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlato.lib.component.R

/**
 * The constructor is private so that addTo is the only way in, which keeps one instance per
 * RecyclerView.
 */
class RecyclerItemClickSupport private constructor(private val recyclerView: RecyclerView) {

    interface OnItemClickListener {
        fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View)
    }

    interface OnItemLongClickListener {
        fun onItemLongClicked(recyclerView: RecyclerView, position: Int, v: View): Boolean
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null

    /**
     * getChildAdapterPosition gives NO_POSITION for a row whose adapter position is unknown, so
     * taps on such rows are dropped.
     */
    private val onClickListener = View.OnClickListener { v ->
        val position = recyclerView.getChildAdapterPosition(v)
        if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClicked(recyclerView, position, v)
    }

    /**
     * The long click counts as handled only when a listener exists, the position is known and the
     * listener returns true; otherwise false lets the normal long-press handling go on.
     */
    private val onLongClickListener = View.OnLongClickListener { v ->
        val position = recyclerView.getChildAdapterPosition(v)
        position != RecyclerView.NO_POSITION &&
            onItemLongClickListener?.onItemLongClicked(recyclerView, position, v) == true
    }

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Rows get a view listener only for callbacks set at the moment they attach, so a row
            // stays plain until a callback is set. Rows created or recycled afterwards are wired
            // here.
            if (onItemClickListener != null) view.setOnClickListener(onClickListener)
            if (onItemLongClickListener != null) view.setOnLongClickListener(onLongClickListener)
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    init {
        // The tag lets addTo return this same instance on later calls, so a second call does not
        // register a second attach listener.
        recyclerView.setTag(R.id.dh_recycler_item_click_support, this)
        recyclerView.addOnChildAttachStateChangeListener(attachListener)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?): RecyclerItemClickSupport {
        onItemClickListener = listener
        // Rows already on screen attached before this callback existed, so they are wired now
        // through the same path that later rows take.
        for (i in 0 until recyclerView.childCount) attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i))
        return this
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?): RecyclerItemClickSupport {
        onItemLongClickListener = listener
        for (i in 0 until recyclerView.childCount) attachListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i))
        return this
    }

    companion object {
        /**
         * The support already added to the list, or a new one.
         */
        @JvmStatic
        fun addTo(view: RecyclerView): RecyclerItemClickSupport =
            view.getTag(R.id.dh_recycler_item_click_support) as? RecyclerItemClickSupport
                ?: RecyclerItemClickSupport(view)
    }
}
