/*
 * Maps each boolean settings key to the store or manager call that backs it, so a switch can both
 * write its state and read it back. applyValue writes the new state and returns what the switch
 * should show afterward. That result is the written value, the backing store's state after the
 * write, or false for keys not handled here. readValue reads the same stores key by key, so a
 * later read agrees with what applyValue wrote.
 */
package epic.mychart.android.library.preferences

import android.app.Activity
import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache

import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.healthlinks.GoogleFitSyncScheduler
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils
import epic.mychart.android.library.utilities.SystemPreferences
import epic.mychart.android.library.utilities.ThisDeviceStore

/**
 * Provides specialization of [MyChartPreferenceBase] for when a preference uses a boolean control.
 */
class MyChartSwitchPreference(
    key: MyChartPreference,
    @StringRes titleResId: Int,
    @StringRes summaryResId: Int? = null,
    selfEnabled: Boolean = true,
    enabledByDefault: Boolean = true,
    persistent: Boolean = true
) : MyChartPreferenceBase(key, titleResId, summaryResId, selfEnabled, enabledByDefault, persistent) {

    /**
     * Updates the underlying data for the given preference and returns the resulting value.
     */
    fun applyValue(context: Context, value: Boolean): Boolean {
        // Each branch both performs the write and yields the value to display, so the switch shows
        // what was kept rather than simply what was requested.
        return when (key) {
            MyChartPreference.EnableScreenShots -> {
                // Screenshot state is set only when the context is an Activity. With any other
                // context nothing is written and the manager's unchanged state is returned, so the
                // switch snaps back.
                if (context is Activity) {
                    MyChartManager.getMyChartManager().setScreenshotEnabledInternal(context as Activity, value)
                }
                MyChartManager.getMyChartManager().isScreenshotEnabledInternal()
            }

            MyChartPreference.EnableCustomServer -> {
                MyChartManager.getMyChartManager().setCustomServerEnabled(context, value)
                // The state is read back rather than returning value, so the switch reflects what
                // the manager actually kept.
                MyChartManager.getMyChartManager().isCustomServerEnabled()
            }

            MyChartPreference.AllowAllLocales -> {
                // The result of putDefaultBoolean is returned as the displayed value; readValue
                // reads the same key through getDefaultBoolean.
                SystemPreferences.putDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales, value)
            }

            MyChartPreference.EnableHealthDataDebugSwitch -> {
                SystemPreferences.putDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs, value)
            }

            MyChartPreference.EnableHealthConnectSwitch -> {
                // Turning Health Connect off clears its onboarding state and stops any active Health Connect syncing
                if (!value) {
                    ThisDeviceStore.removeStoredValue("epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE")
                    ThisDeviceStore.removeStoredValue("epic.mychart.android.library.healthlinks#SNOOZE_DATE")
                    // Syncing is cancelled, the linked user removed and the toast shown only when
                    // Health Connect is the current sync source. Another source keeps syncing,
                    // though the onboarding keys are still removed.
                    val googleFitSyncScheduler = GoogleFitSyncScheduler(context)
                    val currentSource = googleFitSyncScheduler.currentSource
                    if (currentSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                        googleFitSyncScheduler.cancelSync()
                        SystemPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(FlowsheetReadingExternalSource.HEALTH_CONNECT))
                        Toast.makeText(context, R.string.wp_health_data_syncing_stopped_message, Toast.LENGTH_SHORT).show()
                    }
                }
                // The value is stored for both on and off. readValue treats a missing key as true,
                // so Health Connect counts as enabled until it is first switched off.
                SystemPreferences.putBoolean(MyChartManager.sPrefKeyHealthConnect, value)
                value
            }

            MyChartPreference.EnableWebViewCache -> {
                SystemPreferences.putBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, value)
                // The setting is persisted and applied to WebViewDeepCache at once; when nothing
                // is stored, readValue reports true.
                WebViewDeepCache.setCachingEnabled(value)
                value
            }

            MyChartPreference.EnableSiteWideThemeOverrides -> {
                MyChartManager.setSiteWideThemeOverridesEnabled(value)
                // The flag is read back from MyChartManager after setting it, instead of echoing
                // value.
                MyChartManager.isSiteWideThemeOverridesEnabled()
            }

            MyChartPreference.AppReviewMode -> {
                SystemPreferences.putDefaultBoolean(MyChartManager.sPrefKeyAppReviewMode, value)
                // The broadcast follows the write so receivers can see the new mode. readValue
                // asks MyChartManager.isAppReviewModeEnabled rather than reading this key itself.
                MyChartManager.broadcastAppReviewModeChanged(context)
                value
            }

            MyChartPreference.EnableSearch -> {
                SystemPreferences.putDefaultBoolean(MyChartManager.sPrefKeyEnableSearch, value)
            }

            else -> {
                // Keys without a branch store nothing and always report off.
                false
            }
        }
    }

    /**
     * Retrieves the underlying data for the given preference.
     */
    fun readValue(): Boolean {
        // Each key is read from the same place applyValue writes it. The Health Connect and web
        // view cache keys default to true when unset; the default-store keys use
        // getDefaultBoolean's own default.
        return when (key) {
            MyChartPreference.EnableScreenShots -> MyChartManager.getMyChartManager().isScreenshotEnabledInternal()

            MyChartPreference.EnableCustomServer -> MyChartManager.getMyChartManager().isCustomServerEnabled()

            MyChartPreference.AllowAllLocales -> SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales)

            MyChartPreference.EnableHealthDataDebugSwitch -> SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)

            MyChartPreference.EnableHealthConnectSwitch -> SystemPreferences.getBoolean(MyChartManager.sPrefKeyHealthConnect, true)

            MyChartPreference.EnableWebViewCache -> SystemPreferences.getBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, true)

            MyChartPreference.EnableSiteWideThemeOverrides -> MyChartManager.isSiteWideThemeOverridesEnabled()

            MyChartPreference.AppReviewMode -> MyChartManager.isAppReviewModeEnabled()

            MyChartPreference.EnableSearch -> SystemPreferences.getDefaultBoolean(MyChartManager.sPrefKeyEnableSearch)

            else -> false
        }
    }

}
