package com.brivitra.patientengagement.bluetooth

/**
 * Told by BeaconScanner when a scanned iBeacon matches one of the registered beacons.
 */
interface BeaconListener {
    fun onBeaconDetected(beacon: IBeacon)
}
