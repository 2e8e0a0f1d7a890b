/*
 * Holds what every preference item shares: its key, its title and optional summary string
 * resources, and the availability flags. isVisible picks one flag on every read, checking
 * isSelfSubmittedApp first, then isEpicSubmittedApp, then falling back to defaultEnabled.
 */
package epic.mychart.android.library.preferences

import androidx.annotation.StringRes
import epic.mychart.android.library.customobjects.MyChartManager

abstract class MyChartPreferenceBase(
    val key: MyChartPreference,
    @StringRes val titleResId: Int,
    @StringRes val summary: Int?,
    private val defaultEnabled: Boolean,
    private val epicEnabled: Boolean,
    private val selfSubmitEnabled: Boolean
) {
    // Availability depends on how the app was submitted
    val isVisible: Boolean
        get() = if (MyChartManager.isSelfSubmittedApp()) {
            selfSubmitEnabled
        } else if (MyChartManager.isEpicSubmittedApp()) {
            epicEnabled
        } else {
            defaultEnabled
        }
}
