/*
 * The specialties screen: the layout's search field above one paged list of the state's items
 * (featured specialties, feature items, the all-specialties header and the search results), or the
 * layout's empty state when a finished search found nothing. getSpecialtiesContainerItem builds the
 * featured-specialties row from the layout.
 */
package com.ixlato.lib.specialties.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ixlato.lib.milton.common.empty.toComposeable
import com.ixlato.lib.milton.common.search.toCompose
import com.ixlato.lib.milton.paging.PaginatedLazyColumn
import com.ixlato.lib.specialties.api.response.SpecialtiesLayoutResponse
import com.ixlato.lib.specialties.model.FeaturedSpecialtiesContainerItem
import com.ixlato.lib.specialties.model.FeaturedSpecialtyItem

@Composable
fun SpecialtiesMainView(viewModel: SpecialtiesMainViewModel) {
    val state = viewModel.stateObservable.subscribeAsState(null).value ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(state.screenBackground?.getColorCompose() ?: Color.Transparent)
    ) {
        state.layout?.search?.toCompose(
            modifier = Modifier.fillMaxWidth(),
            searchQuery = state.searchQuery,
            onUpdated = { viewModel.onSearchQueryUpdated(it) },
            onActionClicked = { }
        )
        val emptyState = state.emptyState
        if (state.showSearchEmptyState && emptyState != null) {
            emptyState.toComposeable(
                modifier = Modifier.fillMaxWidth(),
                onClearClicked = viewModel::onSearchQueryClearClicked
            )
        } else {
            PaginatedLazyColumn(
                modifier = Modifier.fillMaxSize(),
                items = state.items,
                onLoadNextPage = viewModel::onLoadMore
            ) { _, item ->
                item.createComposable(Modifier.fillMaxWidth()) { action ->
                    viewModel.onItemClicked(item, action)
                }
            }
        }
    }
}

/**
 * The featured-specialties row under its header, or null when the layout names no featured
 * specialty. Entries without an id are left out, since an item needs one.
 */
internal fun getSpecialtiesContainerItem(layout: SpecialtiesLayoutResponse?): FeaturedSpecialtiesContainerItem? {
    val featured = layout?.screen?.featuredSpecialties?.takeIf { it.isNotEmpty() } ?: return null
    return FeaturedSpecialtiesContainerItem(
        specialtiesHeader = layout.screen.featuredSpecialtiesHeader,
        specialties = featured.mapNotNull { specialty ->
            specialty.id?.let { id ->
                FeaturedSpecialtyItem(id, specialty.background, specialty.title, specialty.image, specialty.action)
            }
        }
    )
}
