/*
 * Builds the home screen as a full-size box that holds a scrolling list and, optionally, a grid
 * pinned to the bottom edge. The list can show an emergency alert, a hero section and a grid
 * section, in that order. Any null section is skipped. Every tap and alert action goes straight to
 * a view model handler, so this function keeps no state of its own.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.model.HomeGridSection
import com.ixlato.lib.homescreen.model.HomeScrollingSection
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel

@OptIn(ExperimentalMaterialApi::class)
@Composable
public fun HomeScreenView(
    modifier: Modifier,
    viewModel: HomescreenMainViewModel,
    alert: EmergencyAlertResponse?,
    heroSection: HomeScrollingSection?,
    gridSection: HomeGridSection?,
    bottomSection: HomeGridSection?,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Leave room at the bottom of the list for the pinned bottom section
        val bottomPadding = (bottomSection?.run { numberOrRows * spanHeight } ?: 0).dp
        // The padding is in dp, from rows times span height: 2 rows of 80 give 160 dp, and a null
        // bottom section gives 0.
        LazyColumn(modifier = modifier.padding(bottom = bottomPadding)) {
            alert?.let {
                // The alert comes first, so it sits above every other section.
                item {
                    HomeEmergencyAlert(
                        apiAlert = alert,
                        onClickAction = viewModel::alertActionClicked,
                        onAlertViewDismissed = viewModel::alertViewDismissed
                    )
                }
            }
            heroSection?.let {
                item {
                    // A hero section with no items still takes a list item slot, but that slot
                    // draws nothing.
                    if (heroSection.items.isNotEmpty()) {
                        HeroSectionView(
                            modifier = modifier.fillMaxWidth(),
                            heroSection = heroSection,
                            onClick = viewModel::onHomeItemClicked,
                        )
                    }
                }
            }
            gridSection?.let {
                item {
                    if (gridSection.items.isNotEmpty()) {
                        GridSectionView(
                            modifier = modifier.fillMaxWidth(),
                            homeSection = gridSection,
                            onClick = viewModel::onHomeItemClicked,
                        )
                    }
                }
            }
        }
        // This section comes after the list in the Box, so it is drawn on top of it. Its own align
        // overrides the Box's TopStart and keeps it at the bottom.
        bottomSection?.let {
            if (bottomSection.items.isNotEmpty()) {
                GridSectionView(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    homeSection = bottomSection,
                    onClick = viewModel::onHomeItemClicked,
                )
            }
        }
    }
}
