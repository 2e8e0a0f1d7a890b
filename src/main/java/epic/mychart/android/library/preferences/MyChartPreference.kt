/*
 * Names every preference the settings screen can show; the item classes switch on these keys to
 * decide what a click, an edit or a stored value does.
 */
package epic.mychart.android.library.preferences

enum class MyChartPreference {
    EnableScreenShots,
    About,
    EnableCustomServer,
    CustomServerAddress,
    CustomLocale,
    ToolTips,
    AllowAllLocales,
    EnableSearch,
    EnableHealthDataDebugSwitch,
    EnableHealthConnectSwitch,
    EnableWebViewCache,
    ClearWebViewCache,
    ClearRamWebViewCache,
    ClearDiscWebViewCache,
    InternalPhonebook,
    EnableSiteWideThemeOverrides,
    OpenSiteWideThemeEditor,
    AppReviewMode;
}
