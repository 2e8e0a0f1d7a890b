/*
 * The bottom tab bar of BaseHomescreenTabsActivity, drawn from the view model's state; a tap hands
 * the tapped tab's key to onBottomNavigationButtonClick.
 */
package com.ixlato.lib.homescreen.ui.tabs

import androidx.compose.runtime.Composable

@Composable
fun BaseHomescreenTabsActivityBottomNavigationContent(
    onBottomNavigationButtonClick: (String) -> Unit,
    viewModel: HomescreenTabsViewModel
) {
    HomescreenBottomTabsView(viewModel = viewModel) { index ->
        onBottomNavigationButtonClick(HomescreenTabUtils.getAuthorityForIndex(index))
    }
}
