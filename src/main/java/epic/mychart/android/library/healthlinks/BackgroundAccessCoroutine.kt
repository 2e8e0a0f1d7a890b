/*
 * Records the current Health Connect background-access status and, when the check came from a user
 * action, asks the home page component to prepare itself. A granted permission is saved as
 * GRANTED. A permission that was previously saved as GRANTED but is now missing is saved as
 * PERMISSION_DECLINED. Only these two cases allow the home page step.
 */
package epic.mychart.android.library.healthlinks

import androidx.activity.ComponentActivity
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Checks to see if the user has granted background access and then prepares the home page if the
 * navigation comes from user action
 */
internal suspend fun checkBackgroundAccess(
    activity: ComponentActivity,
    isNavigationFromUserAction: Boolean,
) {
    // True only when a status was saved during this call.
    var navigateToHome = if (HealthConnectUtils.isBackgroundPermissionGrantedFor(activity)) {
        HealthConnectUtils.saveBackgroundAccessStatusFor(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED, isNavigationFromUserAction)
        true
    } else {
        // Any other stored status is left unchanged and the home page is not prepared.
        if (HealthConnectUtils.getBackgroundAccessStatusFor() == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
            HealthConnectUtils.saveBackgroundAccessStatusFor(IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.PERMISSION_DECLINED, isNavigationFromUserAction)
            true
        } else {
            false
        }
    }
    // For example, a background grant without user action still saves GRANTED but skips home
    // preparation.
    if (isNavigationFromUserAction && navigateToHome) {
        // If no home page component is registered, the safe call does nothing.
        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
            ?.prepareHomePage(activity)
    }
}
