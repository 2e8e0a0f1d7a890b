/*
 * Turns a possibly null list of bottom tab items into a Single that emits a FragNav root fragment
 * listener. Each tab's action is resolved to a fragment through the action handler, and a null or
 * empty list yields the no-tabs listener.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.fragment.app.Fragment

import com.ixlato.lib.common.action.CommonActionHandler
import com.ixlato.lib.homescreen.model.BottomTabItem
import com.ixlato.lib.homescreen.ui.placeholder.PlaceholderFragment
import com.ixlato.lib.mvvm.FlowFragment
import com.ncapdevi.fragnav.FragNavController

import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue

@CheckReturnValue
fun List<BottomTabItem>?.toRootFragments(actionHandler: CommonActionHandler): Single<FragNavController.RootFragmentListener> = if (!isNullOrEmpty())
    /**
     * Each tab's flow is resolved with blockingGet inside this map, so the listener receives one
     * fragment per tab in the list's order.
     */
    Single.just(this).map<FragNavController.RootFragmentListener> { tabs ->
        if (tabs.isEmpty()) {
            RootFragmentListenerNoTabs()
        } else
            RootFragmentListenerTabs(tabs.map { tab ->
                tab.action?.let { action ->
                    actionHandler.getFlowForAction(action, tab.name).map { flow ->
                        if (flow is FlowFragment)
                            // Only a FlowFragment supplies a real fragment. Any other flow, or a
                            // tab with no action, gets a placeholder built from the tab's name, or
                            // from an empty name when the name is null.
                            flow.fragment
                        else
                            PlaceholderFragment.newInstance(tab.name ?: "")
                    }.blockingGet()
                } ?: PlaceholderFragment.newInstance(tab.name ?: "")
            })
    }
else
    Single.just(RootFragmentListenerNoTabs())
