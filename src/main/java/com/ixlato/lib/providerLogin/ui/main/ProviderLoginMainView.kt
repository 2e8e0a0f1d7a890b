/*
 * Renders the provider login screen as a lazy column of a header image, the form and the footer,
 * all driven by the view model's state stream. The form also gets a shared focus requester and the
 * current focus manager, so keyboard actions can move focus between fields or clear it.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel.ProviderLoginState

@Composable
internal fun ProviderLoginMainView(viewModel: ProviderLoginViewModel) {

    // Collects the view model's observable as Compose state, starting from INITIAL until the first
    // emission, so every item recomposes whenever the state changes.
    val state by viewModel.stateObservable.subscribeAsState(
        initial = ProviderLoginState.INITIAL
    )

    val localFocusManager = LocalFocusManager.current
    // Remembered so the same requester survives recomposition; a new instance each pass would lose
    // its link to the field it targets.
    val focusRequester = remember { FocusRequester() }

    LazyColumn(
    ) {

        item {
            // The safe calls skip the header image when there is no login response or it has no
            // header image.
            state.loginResponse?.header?.image?.toCompose(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonSize.large)
            )
        }

        item {
            ProviderLoginForm(
                state,
                viewModel,
                focusRequester,
                localFocusManager
            )
        }

        item {
            ProviderLoginFooter(
                state,
                viewModel
            )
        }

    }
}

/**
 * Shared horizontal inset for screen sections, applying the large common size on both sides.
 */
internal fun Modifier.commonSidePadding() = this.padding(horizontal = CommonSize.large)
