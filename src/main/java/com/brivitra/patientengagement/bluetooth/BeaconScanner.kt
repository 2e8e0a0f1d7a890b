package com.brivitra.patientengagement.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

object BeaconScanner {
    private val scanCallback: ScanCallback
    /**
     * Entries are weak references, so a listener that is no longer referenced elsewhere is
     * skipped, although its empty reference stays in the list.
     */
    private var listeners: MutableList<WeakReference<BeaconListener?>> = ArrayList<WeakReference<BeaconListener?>>()
    private var scanning: Boolean = false
    private var beacons: MutableList<IBeacon> = ArrayList<IBeacon>()

    init {
        this.scanCallback = object : ScanCallback() {
            //this is the callback fired when Android calls us back when it detects a BLE advertisement
            public override fun onScanResult(callbackType: Int, result: ScanResult?) {
                this@BeaconScanner.processScanResult(result)
            }
        }
    }

    @JvmStatic
    fun addListener(listener: BeaconListener) {
        listeners.add(WeakReference<BeaconListener?>(listener))
    }

    //check the Bluetooth permission required by the device's Android version
    private fun hasScanPermission(context: Context): Boolean {
        // Up to Android 11 the older BLUETOOTH_ADMIN permission governs scanning; from Android 12
        // it is BLUETOOTH_SCAN.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_ADMIN") == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED
        }
    }

    //process a BLE advertisement and fire a listener if it contains a findable iBeacon
    private fun processScanResult(result: ScanResult?) {
        if (result == null) {
            return
        }
        val scanRecord = result.scanRecord

        //parse out an iBeacon (if present)
        var beacon: IBeacon = IBeacon.parse(scanRecord?.getBytes()) ?: return

        //get the list we're currently looking for
        synchronized(beacons) {
            //see if the found beacon matches any we're currently looking for
            var match: IBeacon? = null
            for (b in beacons) {
                if (b.matches(beacon)) {
                    match = b
                    break
                }
            }

            if (match == null) {
                return
            }

            // The listener gets the registered pattern, not the parsed beacon, so its uniqueId and
            // wildcards are the ones that were registered.
            beacon = match
        }

        //if we found a match, fire the listeners
        for (rwl in listeners) {
            val listener = rwl.get()
            if (listener != null) {
                listener.onBeaconDetected(beacon)
            }
        }
    }

    @JvmStatic
    fun clearListeners() {
        listeners.clear()
    }

    //start bluetooth scanning for a particular iBeacon
    private fun startScanning(context: Context, iBeacon: IBeacon) {
        synchronized(beacons) {
            // The beacon is added even when the permission check below fails, so it stays in the
            // list with scanning false.
            beacons.add(iBeacon)

            //don't start scanning again if we're already scanning for other beacons
            if (scanning) {
                return
            }

            // Set before the permission check so a second concurrent call does not also start a
            // scan; it is reset if permission is missing.
            scanning = true
        }

        //get a reference to the machine's Bluetooth device
        val bluetoothAdapter =
            (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val scanner = bluetoothAdapter?.bluetoothLeScanner

        //no filters: every Bluetooth advertisement is reported
        val filters: List<ScanFilter> = emptyList()

        //create the settings for a balanced scan mode
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            .build()

        //make sure we have the right permissions
        if (scanner == null || !hasScanPermission(context)) {
            synchronized(beacons) {
                scanning = false
            }
            return
        }

        //tell the machine's Bluetooth device to start scanning for BLE advertisements
        scanner.startScan(filters, settings, scanCallback)
    }

    @JvmStatic
    fun registerBeacon(context: Context, iBeacon: IBeacon) {
        startScanning(context, iBeacon)
    }

    //stop Bluetooth scanning
    private fun stopScanning(context: Context, iBeacon: IBeacon) {
        synchronized(beacons) {
            //remove the beacon from our scanning list
            beacons.removeAll { b: IBeacon -> matchesBeacon(iBeacon, b) }

            //don't stop scanning if there are still other beacons we want to listen for
            if (!beacons.isEmpty()) {
                return
            }

            scanning = false
        }

        //get a reference to the machine's Bluetooth device
        val manager = ContextCompat.getSystemService<BluetoothManager?>(
            context,
            BluetoothManager::class.java
        )
        val bluetoothAdapter: BluetoothAdapter? = manager?.adapter
        val scanner: BluetoothLeScanner? = bluetoothAdapter?.bluetoothLeScanner

        //make sure we have the right permissions
        if (!hasScanPermission(context)) {
            return
        }

        //tell the machine's Bluetooth device to stop scanning
        scanner?.stopScan(scanCallback)
    }

    private fun matchesBeacon(beaconToCheck: IBeacon, target: IBeacon): Boolean {
        return target.matches(beaconToCheck)
    }

    @JvmStatic
    fun unregisterBeacon(context: Context, iBeacon: IBeacon) {
        stopScanning(context, iBeacon)
    }
}
