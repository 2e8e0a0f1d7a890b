/*
 * Pure decision helpers for IndoorMapView, comparing previous and new map data to decide whether
 * to center on the user and whether to reset the navigation instruction.
 */
package com.ixlato.lib.gozio.ui.indoor

import androidx.annotation.VisibleForTesting
import com.ixlato.lib.gozio.ui.GozioSdkMapData
import com.goziohealth.ips.GZMLocation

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
