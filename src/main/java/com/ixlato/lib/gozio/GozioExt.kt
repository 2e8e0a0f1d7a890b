/*
 * Provides runtime-permission checks and map routing helpers for the Gozio feature. Each
 * permission list starts from fine location or from Bluetooth permissions chosen by SDK level, and
 * each check passes only when every listed permission is granted. The getNavSteps helpers unpack a
 * GZMLocation's site, building, floor and coordinates into the native map view's routing call and
 * return the result as a List.
 */
package com.ixlato.lib.gozio

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.goziohealth.ips.GZMLocation
import com.goziohealth.map.GZMMapViewNative
import com.goziohealth.map.GZMNavStepInfo

fun Context.userHasGivenGozioPermissions(): Boolean {
    val permissions = getGozioPermissions()
    // A single denied permission makes the result false. These lists are never empty, so the case
    // where all returns true on an empty list does not arise.
    return permissions.all { permission ->
        checkPermission(this, permission)
    }
}

fun Context.userHasGivenLocationPermissions(): Boolean {
    val permissions = getLocationPermissions()
    return permissions.all { permission ->
        checkPermission(this, permission)
    }
}

fun getGozioPermissions(): List<String> {
    return mutableListOf<String>().apply {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
        addAll(getGozioBluetoothPermissions())
    }
}

fun getLocationPermissions(): List<String> {
    return mutableListOf<String>().apply {
        add(Manifest.permission.ACCESS_FINE_LOCATION)
    }
}

fun getBluetoothPermissions(): List<String> {
    return mutableListOf<String>().apply {
        addAll(getGozioBluetoothPermissions())
    }
}

/**
 * From Android 12 (S) on, the scan and connect permissions are added to BLUETOOTH and
 * BLUETOOTH_ADMIN. Older versions get only those two entries.
 */
private fun getGozioBluetoothPermissions(): List<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
    } else {
        listOf(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
        )
    }

private fun checkPermission(context: Context, manifestPermissionString: String): Boolean {
    return ContextCompat.checkSelfPermission(
        context,
        manifestPermissionString
    ) == PackageManager.PERMISSION_GRANTED
}

fun GZMMapViewNative.getNavSteps(userLocation: GZMLocation, toSite: Int, toBuilding: Int, toFloor: Int, toX: Float, toY: Float) : List<GZMNavStepInfo>{
    return getNavSteps(
        userLocation.siteId,
        userLocation.buildingId,
        userLocation.floorId,
        userLocation.x,
        userLocation.y,
        toSite,
        toBuilding,
        toFloor,
        toX,
        toY
    ).toList()
}

/**
 * Runs the same routing as getNavSteps above, but the destination is given by a key string instead
 * of x and y.
 */
fun GZMLocation.getNavStepsFromLocation(gzmMapViewNative: GZMMapViewNative, toSite: Int, toBuilding: Int, toFloor: Int, toKey: String): List<GZMNavStepInfo> {
    return gzmMapViewNative.getNavSteps(
        siteId,
        buildingId,
        floorId,
        x,
        y,
        toSite,
        toBuilding,
        toFloor,
        toKey
    ).toList()
}
