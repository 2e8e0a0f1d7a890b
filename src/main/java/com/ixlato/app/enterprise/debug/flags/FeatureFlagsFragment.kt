/*
 * Shows a Compose screen for app configuration flags, backed by a view model and a Koin-provided
 * dependency. Each time the fragment starts, it sets the screen title through the base action
 * listener when one is attached, then asks the view model to load the flags. The nested Flow
 * object hands navigation a fragment built through newInstance.
 */
package com.ixlato.app.enterprise.debug.flags

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.ixlato.app.enterprise.debug.DraftStateProvider
import com.ixlato.lib.component.di.getKoin
import com.ixlato.lib.component.ui.DhBaseFragment
import com.ixlato.lib.milton.common.theme.mdc.CommonMdcTheme
import com.ixlato.lib.mvvm.FlowFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixlato.lib.milton.common.theme.CommonSize
import com.ixlato.lib.milton.common.theme.CommonTypography
import kotlinx.coroutines.launch

class FeatureFlagsFragment : DhBaseFragment() {
    private val viewModel: FeatureFlagsViewModel by viewModel()
    private val draftStateProvider: DraftStateProvider by getKoin().inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(inflater.context).apply {
            setContent {
                CommonMdcTheme {
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        baseActionListener?.setTitle("App Configuration Options")
        // This runs on every start, so coming back to the screen starts another collection of the
        // repository flow.
        viewModel.getFeatureFlags()
    }

    /**
     * Returns a new instance on each call rather than caching one.
     */
    object Flow : FlowFragment() {
        override fun getFragment(): Fragment = newInstance()
    }

    companion object {
        fun newInstance() = FeatureFlagsFragment()
    }
}

// Two debug toggle rows: one for a feature flag whose value and change handler come from the
// caller (it keeps no state, so its switch moves only after the caller recomposes it), and one
// bound to a DraftStateProvider, which shows the provider's flow and writes changes back through a
// coroutine tied to the composition.
@Composable
fun FeatureFlagItem(
    modifier: Modifier = Modifier,
    flag: DisplayFeatureFlag,
    onCheckChanged: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // A tap anywhere on the row sends the inverse of the current value, so it acts
                // like toggling the switch; the switch still shows flag.enabled until the caller
                // passes a new flag.
                onCheckChanged(!flag.enabled)
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f gives the text column all width the switch does not need, which keeps the
            // switch at the row's end.
            Column(
                modifier = modifier
                    .weight(1f)
                    .padding(end = CommonSize.default),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = flag.key,
                    style = CommonTypography.default.semiBold
                )
                Text(
                    text = flag.version,
                    style = CommonTypography.default.normal
                )
                Text(
                    text = flag.description,
                    style = CommonTypography.default.normal
                )
            }

            // The switch hands its new checked value straight to onCheckChanged, the same callback
            // the row click uses.
            Switch(
                checked = flag.enabled,
                onCheckedChange = onCheckChanged,
                modifier = Modifier.align(Alignment.CenterVertically),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colors.primary,
                    checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = .5f)
                )
            )
        }
    }
}

@Composable
fun DraftStateSwitch(
    modifier: Modifier = Modifier,
    draftStateProvider: DraftStateProvider,
) {
    // This scope is cancelled when the composable leaves composition, and a write still running
    // then is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    // The row shows false until readBoolean emits its first value.
    val state = draftStateProvider.readBoolean
        .collectAsState(false)

    Row(
        modifier = modifier.padding(start = CommonSize.large, end = CommonSize.default),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = modifier
                .weight(1f)
                .padding(end = CommonSize.default),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "draft_state",
                style = CommonTypography.default.semiBold
            )
            Text(
                text = "Your must restart the app to apply configuration changes",
                style = CommonTypography.default.normal
            )
        }
        Switch(
            checked = state.value,
            onCheckedChange = {
                coroutineScope.launch {
                    // The switch is driven only by state, so it flips when readBoolean emits the
                    // value written here, not when the user taps it.
                    draftStateProvider.writeBoolean(it)
                }
            },
            modifier = Modifier.align(Alignment.CenterVertically),
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colors.primary,
                checkedTrackColor = MaterialTheme.colors.primary.copy(alpha = .5f)
            )
        )
    }
    // The divider follows the Row in the caller's layout, so the row's start and end padding does
    // not apply to it.
    Divider()
}
