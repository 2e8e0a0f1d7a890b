package com.brivitra.patientengagement.core.permissions;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * The runtime permissions the SDK asks for, grouped by what they are for; each group's
 * permissions depend on the device's Android version.
 */
public enum PermissionGroup {
    LOCATION,
    APPROXIMATE_LOCATION,
    BACKGROUND_LOCATION,
    APPOINTMENT_ARRIVAL_LOCATION,
    BLUETOOTH,
    BLUETOOTH_ALL,
    AUDIO,
    NOTIFICATION,
    STORAGE;

    /**
     * @return the permissions of the group on this device (empty when none is needed)
     */
    @NonNull
    public String[] getPermissions() {
        switch (this) {
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case APPROXIMATE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            case BACKGROUND_LOCATION:
                return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            case APPOINTMENT_ARRIVAL_LOCATION:
                // Background location must be asked for on its own from Android 11 on.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            case BLUETOOTH:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.BLUETOOTH_SCAN}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case BLUETOOTH_ALL:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case AUDIO:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case NOTIFICATION:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.POST_NOTIFICATIONS}
                        : new String[0];
            case STORAGE:
            default:
                // Scoped storage needs no permission to write the app's own files from Android 10 on.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? new String[0]
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
}
