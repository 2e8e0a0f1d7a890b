/*
 * The provider login footer: the request-code button, the bottom links (learn more and the like)
 * and the app and library version line, all from the login style.
 */
package com.ixlato.lib.providerLogin.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonText
import com.ixlato.lib.milton.common.theme.toCompose
import com.ixlato.lib.providerLogin.ui.main.ProviderLoginViewModel.ProviderLoginState

/**
 * Draws nothing at all until the login style has loaded.
 */
@Composable
internal fun ProviderLoginFooter(
    state: ProviderLoginState,
    viewModel: ProviderLoginViewModel
) {
    // Without a login response there is no footer, not even the version line.
    val style = state.loginResponse ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .commonSidePadding()
            .padding(bottom = CommonSize.large),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The request-code button and every bottom link share one handler, LearnMoreClick, so all
        // of them trigger the same view model call.
        style.screen?.requestCodeButton?.toCompose(onClick = LearnMoreClick(viewModel))
        style.bottomLinksSection?.forEach { button ->
            button.toCompose(onClick = LearnMoreClick(viewModel))
        }
        // App and library are joined with " / " and nulls are dropped; with only the app version
        // the line shows just that, and with both null the empty string hides the line.
        style.versionText?.let { version ->
            val versionLine = listOfNotNull(version.app, version.library).joinToString(" / ")
            if (versionLine.isNotEmpty()) {
                CommonText(versionLine, version.textStyle).toCompose(modifier = Modifier.padding(top = CommonSize.default))
            }
        }
    }
}
