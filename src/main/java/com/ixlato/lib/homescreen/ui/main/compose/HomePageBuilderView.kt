/*
 * Renders the home screen's page-builder page with an optional emergency alert above its content,
 * and sends every page item tap to the view model along with an analytics event. Taps on liaison
 * web, liaison phone or phone actions get a fallback quick-link event when the item carries none.
 * All other actions pass their event through unchanged, which may be null.
 */
package com.ixlato.lib.homescreen.ui.main.compose

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixlato.lib.common.action.CommonActionLiaisonPhone
import com.ixlato.lib.common.action.CommonActionLiaisonWeb
import com.ixlato.lib.common.action.CommonActionPhone
import com.ixlato.lib.homescreen.analytics.HomeEventAnalytic
import com.ixlato.lib.homescreen.api.responses.EmergencyAlertResponse
import com.ixlato.lib.homescreen.ui.main.HomescreenMainViewModel
import com.ixlato.lib.mvvm.Mvvm
import com.ixlato.lib.pagebuilder.api.response.PageBuilderPage
import com.ixlato.lib.pagebuilder.compose.PageBuilderPageView

/**
 * The alert appears only when response is non-null, and page supplies both the content and the
 * page_id used for fallback tracking.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HomePageBuilderView(
    modifier: Modifier,
    onFlow: (Mvvm.Flow) -> Unit,
    viewModel: HomescreenMainViewModel,
    response: EmergencyAlertResponse ?,
    page: PageBuilderPage
) {
    PageBuilderPageView(
        modifier = modifier,
        pageBuilderPage = page,
        onFlow = onFlow,
        scrollingContentHeader = {
            response?.apply {
                // The alert's click and dismiss callbacks go to the same view model that handles
                // item taps.
                HomeEmergencyAlert(
                    modifier = Modifier.fillMaxWidth(),
                    apiAlert = response,
                    onClickAction = viewModel::alertActionClicked,
                    onAlertViewDismissed = viewModel::alertViewDismissed
                )
            }
        },
        childOnClick = {
            action, _, event ->
            when (action) {
                // Liaison and phone actions without their own event are tracked as quick link taps
                is CommonActionLiaisonWeb,
                is CommonActionLiaisonPhone,
                is CommonActionPhone -> {
                    // For example, a phone tap with no event on a page whose
                    // analyticAdditionalParams lack page_id sends QuickLinkItemTapped with an
                    // empty pageId and the action's analyticsBundle string as its label.
                    viewModel.onHomeItemClicked(
                        homeItem = null,
                        action = action,
                        analytic = event ?: HomeEventAnalytic.QuickLinkItemTapped(
                            id = page.analyticAdditionalParams?.get("page_id") ?: "",
                            title = action.analyticsBundle.toString()
                        )
                    )
                }
                else -> {
                    // Both branches pass no home item, and here the event is forwarded as it is.
                    viewModel.onHomeItemClicked(
                        homeItem = null,
                        action = action,
                        analytic = event
                    )
                }
            }
        }
    )
}
