/*
 * Asks Health Connect for the currently granted permissions. If background reading is already
 * granted, it reports this through the callback with the full granted set. Otherwise it logs an
 * audit event and launches a request for that single permission.
 */
package epic.mychart.android.library.healthlinks

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import com.brivitra.patientengagement.core.utilities.AuditUtil

/**
 * Checks to see if the user has granted background permission and then launches the
 * required permission request if they have not.
 */
internal suspend fun requestBackgroundPermission(
    healthConnectClient: HealthConnectClient,
    backgroundAccessHealthConnectPermissionHasBeenGranted: ActivityResultCallback<Set<String>>,
    backgroundAccessHealthConnectPermissionLauncher: ActivityResultLauncher<Set<String>>,
) {
    val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()
    // This is an exact string match, and only this one permission is checked or requested here.
    if (grantedPermissions.contains("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")) {
        backgroundAccessHealthConnectPermissionHasBeenGranted.onActivityResult(grantedPermissions)
    } else {
        // The event is logged before the launch, so it counts request attempts whatever the user
        // answers.
        AuditUtil.logFeature(AuditUtil.FeatureTrackingMetric.HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED)
        backgroundAccessHealthConnectPermissionLauncher.launch(setOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND"))
    }
}
