/*
 * Stateless selector that maps a HomescreenTabsViewModel.State to its bottomNavigationItems,
 * returning whatever list that property of the state gives.
 */
package com.ixlato.lib.homescreen.ui.tabs

import com.ixlato.lib.homescreen.model.BottomTabItem

internal object BottomNavigationItemsSelector : (HomescreenTabsViewModel.State) -> List<BottomTabItem> {
  override fun invoke(state: HomescreenTabsViewModel.State) = state.bottomNavigationItems
}
