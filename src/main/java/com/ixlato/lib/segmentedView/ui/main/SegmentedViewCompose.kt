/*
 * The segmented tabs screen: a tab row with one tab per segment title, and below it the selected
 * segment's screen, whose fragment is placed into a container view through the given fragment
 * manager. The selected index lives in the view model's state, so it survives recreation.
 */
package com.ixlato.lib.segmentedView.ui.main

import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rxjava2.subscribeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentManager

import com.ixlato.lib.mvvm.FlowFragment
import com.ixlato.lib.segmentedView.api.SegmentedResponse
import com.ixlato.lib.segmentedView.ui.SegmentedViewViewModel

@Composable
fun SegmentedViewCompose(
    parsedJson: SegmentedResponse,
    viewsForTabs: List<FlowFragment?>?,
    fragmentManager: FragmentManager,
    viewModel: SegmentedViewViewModel
) {
    val segments = parsedJson.segments.orEmpty()
    val selectedIndex = viewModel.stateObservable
        .subscribeAsState(initial = viewModel.getCurrentState()).value.selectedIndex
    // Generated once, so the container keeps its id across recompositions.
    val containerId = remember { View.generateViewId() }

    Column(modifier = Modifier.fillMaxSize()) {
        if (segments.isNotEmpty()) {
            TabRow(selectedTabIndex = selectedIndex.coerceIn(0, segments.lastIndex)) {
                segments.forEachIndexed { index, segment ->
                    Tab(
                        selected = index == selectedIndex,
                        onClick = { viewModel.storeSelectedIndex(index) },
                        text = { Text(text = segment.title.orEmpty()) }
                    )
                }
            }
        }
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            factory = { context -> FrameLayout(context).apply { id = containerId } }
        )
    }

    // A segment whose link gives no fragment leaves the container as it is.
    LaunchedEffect(selectedIndex) {
        viewsForTabs?.getOrNull(selectedIndex)?.let { flow ->
            fragmentManager.beginTransaction()
                .replace(containerId, flow.getFragment(), flow.fragmentTag)
                .commitAllowingStateLoss()
        }
    }
}
