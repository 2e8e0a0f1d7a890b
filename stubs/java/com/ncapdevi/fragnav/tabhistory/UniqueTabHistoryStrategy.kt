/*
 * Stand-in for the FragNav library, which no registry serves: remembers the tabs in the order last
 * visited, each once, and when back navigation leaves a tab's root asks the switch controller for
 * the tab visited before it.
 */
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions

class UniqueTabHistoryStrategy(private val switchController: FragNavSwitchController) {
    private val history = ArrayDeque<Int>()

    internal fun onSwitchTab(index: Int) {
        history.remove(index)
        history.addLast(index)
    }

    internal fun onReset(index: Int) {
        history.clear()
        history.addLast(index)
    }

    /** Returns false when there is no earlier tab to go back to. */
    internal fun popTab(transactionOptions: FragNavTransactionOptions?): Boolean {
        if (history.size < 2) return false
        history.removeLast()
        switchController.switchTab(history.last(), transactionOptions)
        return true
    }
}
