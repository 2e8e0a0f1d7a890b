/*
 * Shows the settings screen as a Compose Scaffold with a top bar titled from the activity title
 * and a PreferencesView body listing groups of preference items. The groups come from
 * PreferenceItems: the test set when the application component reports a test environment, the
 * default set otherwise. Before any content is set, an unauthenticated user gets the locale switch
 * applied, so the screen is built under the current locale.
 */
package epic.mychart.android.library.preferences

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.utilities.LocaleUtil

class MyChartPreferencesActivity : CoreActivity() {

    companion object {
        /**
         * Returns the test groups only when an IApplicationComponentAPI is registered and reports
         * a test environment; a missing component falls back to the default groups.
         */
        private fun loadPreferenceItems(): List<PreferenceGroup> {
            val componentApi = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )
            if (componentApi != null && componentApi.isTestEnvironment()) {
                return PreferenceItems.getTestPreferenceGroups()
            }
            return PreferenceItems.getDefaultPreferenceGroups()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale switch runs only when the user is not authenticated.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            LocaleUtil.handleLocaleSwitch(this)
        }
        setContent {
            // The scaffold drops edge-to-edge padding on top, bottom and start, while the body
            // keeps all sides but start and then adds the scaffold's inner padding so it sits
            // below the top bar; loadPreferenceItems is called inside the content lambda, so it
            // runs again on each recomposition of that lambda.
            Scaffold(
                modifier = with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(applyTopEdgeToEdge = false, applyBottomEdgeToEdge = false, applyLeftEdgeToEdge = false) },
                topBar = {
                    CoreTopBar(
                        title = title.toString(),
                        actions = {},
                    )
                }
            ) { paddingValues ->
                MyChartPreferencesView(
                    loadPreferenceItems(),
                    with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(applyLeftEdgeToEdge = false) }.padding(paddingValues)
                )
            }
        }
    }
}
