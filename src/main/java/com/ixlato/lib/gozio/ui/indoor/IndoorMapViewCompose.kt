/*
 * Hosts IndoorMapView inside Compose through AndroidView. The factory builds the view once, with a
 * coroutine scope tied to this composition and the site id. The update block then reapplies map
 * data, listener, nav-step callback and center-on-me flag whenever it runs.
 */
package com.ixlato.lib.gozio.ui.indoor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.goziohealth.map.GZMNavStepInfo

@Composable
fun IndoorMapViewCompose(
    modifier: Modifier,
    sdkMapData: GozioSdkMapData,
    mapListener: IndoorMapListenerBase,
    clickedCenterOnMe: Boolean,
    onReceiveNavSteps: ((List<GZMNavStepInfo>) -> Unit)? = null
) {
    // rather than passing in a coroutineScope we'll create one within our compose function
    val coroutineScope = rememberCoroutineScope()
    // The listener and nav-step callback are set only in update, which AndroidView also runs once
    // right after the factory creates the view.
    AndroidView(
        factory = { context ->
            IndoorMapView(context, coroutineScope, sdkMapData.mapSiteId).apply {
                // The site id is fixed at creation; a later mapSiteId reaches the view only
                // through setMapData.
                mapData = sdkMapData
                manualCenterOnMe = clickedCenterOnMe
            }
        },
        modifier= modifier,
        onRelease = { view -> view.release() },
        update = { view ->
            view.mapData = sdkMapData
            view.mapViewListener = mapListener
            view.onReceiveNavSteps = onReceiveNavSteps
            view.manualCenterOnMe = clickedCenterOnMe
        }
    )
}
