/*
 * Watches a view's root for layout changes and tells its listeners when the soft keyboard opens
 * (the visible window height shrinks by more than a quarter of the root) or closes again.
 */
package com.ixlato.lib.component.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class DhSoftKeyboardStateHelper(private val activityRootView: View) : ViewTreeObserver.OnGlobalLayoutListener {

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }

    private val listeners = mutableListOf<SoftKeyboardStateListener>()
    private var isSoftKeyboardOpened = false
    private var isWatchingLayout = true

    init {
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        activityRootView.getWindowVisibleDisplayFrame(r)
        val rootHeight = activityRootView.rootView.height
        val heightDiff = rootHeight - r.height()
        if (!isSoftKeyboardOpened && heightDiff > rootHeight / 4) {
            isSoftKeyboardOpened = true
            listeners.toList().forEach { it.onSoftKeyboardOpened(heightDiff) }
        } else if (isSoftKeyboardOpened && heightDiff <= rootHeight / 4) {
            isSoftKeyboardOpened = false
            listeners.toList().forEach { it.onSoftKeyboardClosed() }
        }
    }

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
        if (!isWatchingLayout) {
            activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
            isWatchingLayout = true
        }
    }

    /**
     * Once the last listener is gone the helper stops watching the layout.
     */
    fun removeSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            activityRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            isWatchingLayout = false
        }
    }
}
