/*
 * Draws the drag handle at the top of a bottom sheet and toggles the sheet between collapsed and
 * expanded when it is tapped. The BottomSheetState overload builds a click callback and passes it
 * to the callback overload, which does the drawing. That callback runs the suspending expand or
 * collapse in a scope tied to this composition. Until isSetUp is true, a thin progress bar spans
 * the top of the handle. Once set up, and unless the disclosure was denied, the handle requests
 * Bluetooth permissions through the given launcher.
 */
package com.ixlato.lib.gozio.ui.sharedcompose

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomSheetState
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ixlato.lib.gozio.getBluetoothPermissions
import com.ixlato.lib.milton.common.theme.CommonSize
import kotlinx.coroutines.launch

/**
 * gozioSheetHandleHeight below is this thickness plus GozioBottomSheetHandlePadding, that is, 4.dp
 * plus CommonSize.large.
 */
val GozioBottomSheetHandleThickness = 4.dp
val GozioBottomSheetHandlePadding = CommonSize.large
val gozioSheetHandleHeight = GozioBottomSheetHandleThickness + GozioBottomSheetHandlePadding

@Composable
fun GozioBottomSheetHandle(
    bottomSheetState: BottomSheetState,
    isSetUp: Boolean = false,
    enableClickHandleToExpand: Boolean = true,
    permissionRequestLauncher: ActivityResultLauncher<Array<String>>? = null,
    disclosureDenied: Boolean = false,
) {
    // Because this scope is bound to the composable, a pending expand or collapse is cancelled if
    // the handle leaves composition.
    val coroutineScope = rememberCoroutineScope()

    GozioBottomSheetHandle(
        onHandleClick = {
            if (enableClickHandleToExpand) {
                // expand and collapse are suspending calls, so they must run inside a coroutine.
                coroutineScope.launch {
                    // If the sheet is neither collapsed nor expanded, no branch matches and the
                    // tap does nothing.
                    when {
                        bottomSheetState.isCollapsed -> bottomSheetState.expand()
                        bottomSheetState.isExpanded -> bottomSheetState.collapse()
                    }
                }
            }
        },
        isSetUp = isSetUp,
        permissionRequestLauncher = permissionRequestLauncher,
        disclosureDenied = disclosureDenied,
    )
}

@Composable
fun GozioBottomSheetHandle(
    onHandleClick: () -> Unit = {},
    isSetUp: Boolean = false,
    permissionRequestLauncher: ActivityResultLauncher<Array<String>>? = null,
    disclosureDenied: Boolean = false,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        if (!isSetUp) {
            // This bar shows only while isSetUp is false and is drawn at CommonSize.micro height
            // in half-alpha primary.
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CommonSize.micro),
                color = MaterialTheme.colors.primary.copy(alpha = 0.5f)
            )
        } else {
            if (!disclosureDenied) {
                // The launcher takes Array<String>, so the permission list is converted to an
                // array; with a null launcher nothing is requested.
                LaunchedEffect(permissionRequestLauncher) {
                    permissionRequestLauncher?.launch(getBluetoothPermissions().toTypedArray())
                }
            }
        }

        // The whole padded row is the tap target, not only the bar, and indication = null turns
        // off the ripple.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onHandleClick,
                )
                .padding(GozioBottomSheetHandlePadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The bar spans a quarter of the width at the handle thickness, with 2.dp rounded
            // corners and a 10% onSurface tint.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.25f)
                    .requiredHeight(GozioBottomSheetHandleThickness)
                    .clip(RoundedCornerShape(2.dp))
                    .background(color = MaterialTheme.colors.onSurface.copy(alpha = 0.1f)),
            )
        }
    }
}
