/*
 * Stand-in for the FragNav library, which no registry serves: asked to switch tabs when back
 * navigation leaves a tab's root.
 */
package com.ncapdevi.fragnav

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
