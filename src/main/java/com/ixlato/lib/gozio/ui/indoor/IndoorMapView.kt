/*
 * Wraps a native map view, inflated from a layout into this FrameLayout and configured at
 * construction, and redraws it when mapData changes or when the native view first reports a
 * successful init. While attached, it pushes location updates that have validIPS from an Rx bus
 * into the native view, and it centers on the user the first time such a location arrives. As the
 * native view's listener, it logs each callback and forwards it to mapViewListener, and in Nav
 * mode it re-centers after every map move. Certain nav events push a timestamp into
 * navStepRecalculationFlow, and NavStepsFlow turns each one into a step list for
 * onReceiveNavSteps. Detaching resets the init flag and pauses the native view; release, called
 * when the hosting AndroidView lets go of this view, releases it.
 */
package com.ixlato.lib.gozio.ui.indoor

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import com.ixlato.lib.gozio.GozioLocationService
import com.ixlato.lib.gozio.R
import com.ixlato.lib.gozio.api.GozioManifestService
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.ixlato.lib.gozio.ui.showMap
import com.ixlato.lib.gozio.ui.updateUserLocation
import com.ixlato.lib.rx2.bus.Rx2Bus
import com.goziohealth.map.GZMLabelInfo
import com.goziohealth.map.GZMMapViewNative
import com.goziohealth.map.GZMNavStepInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import timber.log.Timber
import androidx.annotation.VisibleForTesting
import com.goziohealth.ips.GZMLocation

/**
 * UI component for displaying Gozio indoor maps.
 */
class IndoorMapView(context: Context,
                    private val coroutineScope: CoroutineScope,
                    gozioSdkSiteId: Int,
                    gozioSdkManifestPath: String = GozioManifestService.getManifestDirFullPath(context))
    : FrameLayout(context), GZMMapViewNative.MapViewListener, DefaultLifecycleObserver {

    companion object {
        private const val DEBUG_TAG = "IndoorMapView"

        private const val CENTERING_DELAY_MILLIS = 5000L
    }

    var mapData: GozioSdkMapData? = null
        set(value) {
            // These checks read the old value in field, so they must run before field is
            // overwritten.
            val hasMapDataChanged = value != field
            val shouldCenterOnUser = checkIfWeShouldCenterOnUser(field, value, GozioLocationService.lastLocation)
            val shouldResetNavInstruction = checkIfWeShouldResetNavInstruction(field, value)
            Timber.tag(DEBUG_TAG).d("mapData=$field")
            field = value
            // Setting null, or a value equal to the current one, does not redraw the map, but the
            // centering and nav-instruction checks above still apply.
            if (hasMapDataChanged && value != null) {
                // The redraw runs in a coroutine after a 20 ms delay, so the setNavInstruction
                // call below reaches the native view before showMap does.
                coroutineScope.launch {
                    delay(20L)
                    gzmMapViewNative.showMap(value)
                }
            }
            if (shouldCenterOnUser) {
                centerOnUser()
            }
            if (shouldResetNavInstruction && value != null) {
                gzmMapViewNative.setNavInstruction(value.navInstruction.flag)
            }
        }

    /**
     * Used to center on the user even if the conditions are not met.
     */
    var manualCenterOnMe: Boolean? = null
        set(value) {
            field = value
            // Only an assignment of true triggers the call, and it does so every time; false or
            // null only stores the value.
            if (value != null && value) {
                manualCenterOnUser()
            }
        }

    /**
     * Receives every callback forwarded below; while it is null, callbacks are only logged or
     * handled locally.
     */
    var mapViewListener: GZMMapViewNative.MapViewListener? = null

    var onReceiveNavSteps: ((List<GZMNavStepInfo>) -> Unit)? = null

    private var successfullySetUpMap: Boolean = false
        set(value) {
            // Only the false-to-true change redraws, which shows mapData that was assigned before
            // the native view had finished initialising.
            if (!field && value) {
                val mapData = mapData
                if (mapData != null) {
                    gzmMapViewNative.showMap(mapData)
                }
            }
            field = value
        }

    /**
     * Because inflate is given this as root, it returns this view, so findViewById searches the
     * inflated child; internal so NavStepsFlowCollector can read navSteps.
     */
    internal val gzmMapViewNative = View.inflate(context, R.layout.gozio_map_view, this)
        .findViewById<GZMMapViewNative>(R.id.gozioMapViewGZMMapViewNative)!!

    /**
     * Nothing resets this flag, so centering on the first location happens once per view instance,
     * not once per attach.
     */
    private var centerOnFirstLocationFlag = false

    /**
     * With no replay, values emitted while nothing is collecting are dropped; the timestamp only
     * acts as a trigger.
     */
    private val navStepRecalculationFlow = MutableSharedFlow<Long>()

    private var locationJob: Job? = null

    private var navStepsJob: Job? = null

    init {
        // The view registers as listener before configure so that the result of initialisation
        // reaches onInit.
        gzmMapViewNative.addListener(this)

        gzmMapViewNative.configure(4, gozioSdkManifestPath, gozioSdkSiteId)
    }

    private fun manualCenterOnUser() {
        mapData?.let { gzmMapViewNative.showMap(it) }
        centerOnUser()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        gzmMapViewNative.onResume()
        gzmMapViewNative.resumeRendering()
        // Seeds the last known location so the user marker appears before the next bus event.
        val lastGozioLocation = GozioLocationService.lastLocation
        if (lastGozioLocation != null) {
            gzmMapViewNative.updateUserLocation(lastGozioLocation)
        }
        // Locations without validIPS are filtered out, so they neither move the marker nor trigger
        // first-location centering.
        locationJob?.cancel()
        locationJob = Rx2Bus.getInstance()
            .register(GozioLocationService.GZMLocationRxBusEvent::class.java)
            .map { it.gzmLocation }
            .filter { it.validIPS }
            .asFlow()
            .onEach { gozioLocation ->
                gzmMapViewNative.updateUserLocation(gozioLocation)
                if (!centerOnFirstLocationFlag) {
                    // The flag flips on the first valid location even when it is on another
                    // building or floor, so later locations never trigger centering here.
                    centerOnFirstLocationFlag = true

                    val mapData = mapData
                    if (mapData != null && mapData.isUsersBuildingAndFloor(gozioLocation)) {
                        centerOnUser()
                    }
                }
            }
            .launchIn(coroutineScope)

        // Each trigger reads the native view's navSteps and hands the list to onReceiveNavSteps,
        // if one is set.
        navStepsJob?.cancel()
        navStepsJob = NavStepsFlow(navStepRecalculationFlow, this)
            .onEach { onReceiveNavSteps?.invoke(it) }
            .launchIn(coroutineScope)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the flag makes the next onInit(true) count as a fresh transition, which redraws
        // mapData.
        successfullySetUpMap = false
        locationJob?.cancel()
        locationJob = null
        navStepsJob?.cancel()
        navStepsJob = null
        gzmMapViewNative.onPause()
    }

    fun release() {
        gzmMapViewNative.removeListener(this)
        gzmMapViewNative.release()
    }

    /**
     * Centers on the user for a few seconds.
     */
    private fun centerOnUser() {
        // If the map is already following the user, no new timed centering is started.
        if (gzmMapViewNative.isMapCenteredOnUser) {
            return
        }
        // Follows the user for CENTERING_DELAY_MILLIS (5000 ms) and then turns following off, so
        // the map can be panned freely afterwards.
        coroutineScope.launch {
            gzmMapViewNative.centerMapOnUser(true)
            delay(CENTERING_DELAY_MILLIS)
            gzmMapViewNative.centerMapOnUser(false)
        }
    }

    override fun onInit(success: Boolean) {
        Timber.tag(DEBUG_TAG).d("onInit(success=${success})")
        mapViewListener?.onInit(success)
        // A failed init leaves the flag false, so mapData is only drawn once a later init
        // succeeds.
        successfullySetUpMap = success
    }

    override fun onMapMoved() {
        mapViewListener?.onMapMoved()
        // In Nav mode every move turns following back on, so panning snaps the map back to the
        // user.
        if (mapData?.mapMode == GozioSdkMapData.MapMode.Nav) {
            gzmMapViewNative.centerMapOnUser(true)
        }
    }

    override fun onNavNextStep(stepInfo: GZMNavStepInfo?) {
        Timber.tag(DEBUG_TAG).d("onNavNextStep(stepInfo=${stepInfo})")
        mapViewListener?.onNavNextStep(stepInfo)
    }

    override fun onNavStep(stepInfo: GZMNavStepInfo?) {
        Timber.tag(DEBUG_TAG).d("onNavStep(stepInfo=${stepInfo})")
        mapViewListener?.onNavStep(stepInfo)
    }

    override fun onMapLoaded(siteId: Int, buildingId: Int, floorId: Int, handle: Long, primaryMap: Boolean) {
        Timber.tag(DEBUG_TAG).d("onMapLoaded(siteId=$siteId, buildingId=$buildingId, floorId=$floorId, " +
                "handle=$handle, primaryMap=$primaryMap)")
        mapViewListener?.onMapLoaded(siteId, buildingId, floorId, handle, primaryMap)
    }

    override fun onPOISelected(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float, mapKey: String?) {
        Timber.tag(DEBUG_TAG).d("onPOISelected(siteId=$siteId, buildingId=$buildingId, floorId=$floorId, " +
                "x=$x, y=$y, mapKey=$mapKey)")
        mapViewListener?.onPOISelected(siteId, buildingId, floorId, x, y, mapKey)
    }

    fun onParkingMarkerSelected(siteId: Int, buildingId: Int, floorId: Int, x: Float, y: Float) {
        TODO("Not yet implemented")
    }

    override fun onFocusChange(siteId: Int, buildingId: Int, floorId: Int, triggerMapMove: Boolean) {
        mapViewListener?.onFocusChange(siteId, buildingId, floorId, triggerMapMove)
    }

    override fun getLabelInfo(siteId: Int, buildingId: Int, floorId: Int, mapKey: String?): GZMLabelInfo {
        // When no listener is set, or it returns null, a default label is built, with mapKey
        // passed for both of its last two constructor arguments.
        return mapViewListener?.getLabelInfo(siteId, buildingId, floorId, mapKey) ?: GZMLabelInfo(true, -1,
            mapKey, mapKey).apply {
            type = 2
        }
    }

    override fun onSingleTapEvent(x: Float, y: Float) {
        mapViewListener?.onSingleTapEvent(x, y)
    }

    override fun onLongTapEvent(x: Float, y: Float) {
        mapViewListener?.onLongTapEvent(x, y)
    }

    override fun onNavStepUpdate(index: Int, distToNextStep: Long, distToDest: Long, distToStep: Long) {
        Timber.tag(DEBUG_TAG).d("onNavStepUpdate(index=$index, distToNextStep=$distToNextStep, distToDest=$distToDest, " +
                "distToStep=$distToStep)")
        mapViewListener?.onNavStepUpdate(index, distToNextStep, distToDest, distToStep)
    }

    override fun onNavEvent(navEvent: Int, iconIndex: Int, text: String?) {
        Timber.tag(DEBUG_TAG).d("onNavEvent(navEvent=$navEvent, iconIndex=$iconIndex, text=$text)")
        mapViewListener?.onNavEvent(navEvent, iconIndex, text)

        // These nav events trigger a refresh of the nav steps.
        if(navEvent == 1001
            || navEvent ==  1006
            || navEvent == 1010
            || navEvent == 1014) {
            // emit suspends and this callback does not, so the emission runs in a new coroutine on
            // the view's scope.
            coroutineScope.launch {
                navStepRecalculationFlow.emit(System.currentTimeMillis())
            }
        }
    }
}

/*
 * Below: pure decision helpers for IndoorMapView, comparing previous and new map data to decide whether
 * to center on the user and whether to reset the navigation instruction.
 */
@VisibleForTesting
internal fun checkIfWeShouldCenterOnUser(
    oldMapData: GozioSdkMapData?,
    newMapData: GozioSdkMapData?,
    gzmLocation: GZMLocation?
): Boolean {
    val wasOnUsersFloor: Boolean = oldMapData?.isUsersBuildingAndFloor(gzmLocation) ?: false
    // Null map data or null location counts as not on the user's floor, so either yields false.
    val isOnUsersFloor: Boolean = newMapData?.isUsersBuildingAndFloor(gzmLocation) ?: false

    // If we were not on the user's floor before but now we are, center on them.
    return !wasOnUsersFloor && isOnUsersFloor
}

@VisibleForTesting
internal fun checkIfWeShouldResetNavInstruction(
    oldMapData: GozioSdkMapData?,
    newMapData: GozioSdkMapData?
): Boolean {
    // A change from or to null never resets; only two non-null data with differing navInstruction
    // do.
    return oldMapData != null &&
        newMapData != null &&
        oldMapData.navInstruction != newMapData.navInstruction
}

private fun GozioSdkMapData.isUsersBuildingAndFloor(gzmLocation: GZMLocation?): Boolean {
    if (gzmLocation == null) {
        // If we don't know the user's location we certainly can't say whether it's the same as
        // ours.
        return false
    }

    val sameSite = gzmLocation.siteId == mapSiteId
    val sameBuilding = gzmLocation.buildingId == mapBuildingId
    val sameFloor = gzmLocation.floorId == mapFloorId

    // Example: a location at site 1, building 2, floor 3 matches only data with mapSiteId 1,
    // mapBuildingId 2, mapFloorId 3; any single mismatch returns false.
    return sameSite && sameBuilding && sameFloor
}
