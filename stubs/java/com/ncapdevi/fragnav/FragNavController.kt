/*
 * Stand-in for the FragNav library, which no registry serves: a small working fragment navigator.
 * It keeps one stack of fragments per tab in one container, pushes, pops and switches tabs through
 * the FragmentManager (0 as fragmentHideStrategy detaches what leaves the screen, other values hide
 * it), and saves the stacks by fragment tag so that initialize can restore them.
 */
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import java.util.UUID

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    var rootFragments: List<Fragment>? = null
    var fragNavLogger: FragNavLogger? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    var fragmentHideStrategy: Int = 0
    var transactionListener: TransactionListener? = null
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    private val stacks = mutableListOf<MutableList<Fragment>>()
    /** Fragments this navigator has put into the FragmentManager and not removed since. */
    private val added = mutableSetOf<Fragment>()

    var currentStackIndex: Int = 0
        private set
    val currentStack: List<Fragment>? get() = stacks.getOrNull(currentStackIndex)
    val currentFrag: Fragment? get() = currentStack?.lastOrNull()
    val isRootFragment: Boolean get() = (currentStack?.size ?: 0) <= 1

    /** The live stack of a tab (it changes as fragments are pushed and popped), null if none. */
    fun getStack(index: Int): List<Fragment>? = stacks.getOrNull(index)

    /**
     * Starts one stack per root fragment and shows the tab at [index]. The first call restores
     * the stacks saved in [savedInstanceState], if any; later calls start over from the roots.
     */
    fun initialize(index: Int = 0, savedInstanceState: Bundle? = null) {
        if (stacks.isEmpty() && savedInstanceState != null && restore(savedInstanceState)) {
            transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
            return
        }
        val old = added.toList()
        stacks.clear()
        added.clear()
        rootFragments.orEmpty().mapTo(stacks) { mutableListOf(it) }
        currentStackIndex = index.coerceIn(0, maxOf(0, stacks.lastIndex))
        navigationStrategy?.onReset(currentStackIndex)
        commit(null) {
            old.forEach { remove(it) }
            currentFrag?.let { reveal(it) }
        }
        transactionListener?.onTabTransaction(currentFrag, currentStackIndex)
    }

    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = null) {
        val target = stacks.getOrNull(index) ?: throw IndexOutOfBoundsException("No tab at index $index")
        if (index == currentStackIndex) return
        val leaving = currentFrag
        currentStackIndex = index
        navigationStrategy?.onSwitchTab(index)
        commit(transactionOptions) {
            leaving?.let { conceal(it) }
            target.lastOrNull()?.let { reveal(it) }
        }
        transactionListener?.onTabTransaction(currentFrag, index)
    }

    fun pushFragment(fragment: Fragment, transactionOptions: FragNavTransactionOptions? = null) {
        val stack = stacks.getOrNull(currentStackIndex)
        if (stack == null) {
            fragNavLogger?.error("Cannot push $fragment", IllegalStateException("No tab stacks: call initialize first"))
            return
        }
        commit(transactionOptions) {
            stack.lastOrNull()?.let { conceal(it) }
            reveal(fragment)
        }
        stack += fragment
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    /**
     * Pops the top of the current stack. At a tab's root it asks the navigation strategy for the
     * previous tab instead; returns false when nothing was popped or switched.
     */
    fun popFragment(transactionOptions: FragNavTransactionOptions? = null): Boolean {
        val stack = stacks.getOrNull(currentStackIndex) ?: return false
        if (stack.size <= 1) {
            return navigationStrategy?.popTab(transactionOptions ?: defaultTransactionOptions) ?: false
        }
        val top = stack.removeAt(stack.lastIndex)
        commit(transactionOptions, pop = true) {
            remove(top)
            reveal(stack.last())
        }
        added -= top
        transactionListener?.onFragmentTransaction(currentFrag, TransactionType.POP)
        return true
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_INDEX, currentStackIndex)
        outState.putInt(KEY_COUNT, stacks.size)
        stacks.forEachIndexed { i, stack ->
            outState.putStringArrayList(KEY_STACK + i, ArrayList(stack.filter { it in added }.mapNotNull { it.tag }))
        }
    }

    private fun restore(state: Bundle): Boolean {
        val count = state.getInt(KEY_COUNT, -1)
        if (count < 0) return false
        val roots = rootFragments.orEmpty()
        for (i in 0 until count) {
            val stack = state.getStringArrayList(KEY_STACK + i).orEmpty()
                .mapNotNullTo(mutableListOf()) { fragmentManager.findFragmentByTag(it) }
            added += stack
            // A tab never shown before the state was saved starts again from its new root.
            if (stack.isEmpty()) roots.getOrNull(i)?.let { stack += it }
            stacks += stack
        }
        currentStackIndex = state.getInt(KEY_INDEX).coerceIn(0, maxOf(0, stacks.lastIndex))
        navigationStrategy?.onReset(currentStackIndex)
        return true
    }

    private fun FragmentTransaction.reveal(fragment: Fragment) {
        when {
            fragment !in added -> {
                add(containerId, fragment, fragment.tag ?: UUID.randomUUID().toString())
                added += fragment
            }
            fragmentHideStrategy == 0 -> attach(fragment)
            else -> show(fragment)
        }
    }

    private fun FragmentTransaction.conceal(fragment: Fragment) {
        if (fragmentHideStrategy == 0) detach(fragment) else hide(fragment)
    }

    private inline fun commit(
        transactionOptions: FragNavTransactionOptions?,
        pop: Boolean = false,
        operations: FragmentTransaction.() -> Unit,
    ) {
        val options = transactionOptions ?: defaultTransactionOptions
        val transaction = fragmentManager.beginTransaction()
        if (options != null) {
            if (pop) {
                transaction.setCustomAnimations(options.popEnterAnimation, options.popExitAnimation)
            } else {
                transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation)
            }
        }
        transaction.operations()
        try {
            if (options?.allowStateLoss == true) transaction.commitAllowingStateLoss() else transaction.commit()
        } catch (e: IllegalStateException) {
            fragNavLogger?.error("Could not commit a fragment transaction", e)
        }
    }

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    enum class TransactionType { PUSH, POP }

    private companion object {
        const val KEY_INDEX = "fragnav.index"
        const val KEY_COUNT = "fragnav.count"
        const val KEY_STACK = "fragnav.stack."
    }
}
