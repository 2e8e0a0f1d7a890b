package epic.mychart.android.library.healthlinks

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient

/**
 * Checks to see if the user has granted all the required permissions and then launches the required
 * permission request if they have not.
 */
internal suspend fun checkGrantedPermissions(
    healthConnectClient: HealthConnectClient,
    healthLinksFragment: Fragment,
    allRequestedPermissions: HashSet<String>,
    healthConnectAccessPermissionGranted: ActivityResultCallback<Set<String>>,
    healthConnectAccessPermissionLauncher: ActivityResultLauncher<Set<String>>
) {
    // This asks Health Connect for the current grants on every call, so a permission revoked since
    // the last check is noticed.
    val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()

    // Partial grants are still passed on to the fragment, but only when it is a
    // HealthLinksFragment.
    if ((grantedPermissions.isNotEmpty()) && healthLinksFragment is HealthLinksFragment) {
        healthLinksFragment.updatePermissions(grantedPermissions, false)
    }
    // The launcher always asks for the full requested set, even when some of those permissions are
    // already granted.
    if (grantedPermissions.containsAll(allRequestedPermissions)) {
        healthConnectAccessPermissionGranted.onActivityResult(grantedPermissions)
    } else {
        healthConnectAccessPermissionLauncher.launch(allRequestedPermissions)
    }
}
