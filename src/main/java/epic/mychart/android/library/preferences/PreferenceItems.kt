// The settings screen's items: the groups shown by default and in test environments, and the phonebooks a tester can pick.
package epic.mychart.android.library.preferences

import epic.mychart.android.library.R

/**
 * Each function returns a new list on every call, so a caller can change what it gets without
 * affecting later calls. Each item pairs a MyChartPreference key with the string resource of its
 * label, and the item's class sets the kind of control it is: a switch, an edit text, a button or
 * a list.
 */
internal object PreferenceItems {
    /**
     * Shared prefix of every phonebook entry's address; each entry appends its own XML file name,
     * so changing this moves all three environments together.
     */
    private const val PHONEBOOK_BASE_URL = "https://phonebook-primary.example/app/"

    /**
     * The first entry is the production phonebook, which PhonebookEntry.default and the phonebook
     * list item fall back to.
     */
    fun getPhonebookEntries(): List<PhonebookEntry> = listOf(
        PhonebookEntry("Production", PHONEBOOK_BASE_URL + "orginfo.xml"),
        PhonebookEntry("QA", PHONEBOOK_BASE_URL + "orginfo-qa.xml"),
        PhonebookEntry("Development", PHONEBOOK_BASE_URL + "orginfo-dev.xml")
    )

    /**
     * Two groups in fixed order: the server group, whose switch and address field sit together,
     * then the app group with the screenshot switch and the About button. getTestPreferenceGroups
     * starts from this list, so a group added here shows up in both lists. The default list has 2
     * groups and 4 items; the test list adds 4 groups, giving 6.
     */
    fun getDefaultPreferenceGroups(): List<PreferenceGroup> = listOf(
        PreferenceGroup(
            R.string.wp_preferences_server_header,
            listOf(
                MyChartSwitchPreference(MyChartPreference.EnableCustomServer, R.string.wp_preferences_enable_custom_server),
                EditTextItem(MyChartPreference.CustomServerAddress, R.string.wp_preferences_custom_server_address)
            )
        ),
        PreferenceGroup(
            R.string.wp_preferences_app_header,
            listOf(
                MyChartSwitchPreference(MyChartPreference.EnableScreenShots, R.string.wp_preferences_enable_screenshots),
                ButtonItem(MyChartPreference.About, R.string.wp_preferences_about)
            )
        )
    )

    /**
     * Test environments get the default groups and the developer options after them.
     */
    fun getTestPreferenceGroups(): List<PreferenceGroup> = getDefaultPreferenceGroups() + listOf(
        PreferenceGroup(
            R.string.wp_preferences_testing_header,
            listOf(
                ListItem(MyChartPreference.InternalPhonebook, R.string.wp_preferences_internal_phonebook),
                MyChartSwitchPreference(MyChartPreference.AppReviewMode, R.string.wp_preferences_app_review_mode),
                EditTextItem(MyChartPreference.CustomLocale, R.string.wp_preferences_custom_locale),
                MyChartSwitchPreference(MyChartPreference.AllowAllLocales, R.string.wp_preferences_allow_all_locales),
                MyChartSwitchPreference(MyChartPreference.EnableSearch, R.string.wp_preferences_enable_search),
                ButtonItem(MyChartPreference.ToolTips, R.string.wp_preferences_tool_tips)
            )
        ),
        PreferenceGroup(
            R.string.wp_preferences_web_view_header,
            listOf(
                MyChartSwitchPreference(MyChartPreference.EnableWebViewCache, R.string.wp_preferences_enable_web_view_cache),
                ButtonItem(MyChartPreference.ClearWebViewCache, R.string.wp_preferences_clear_web_view_cache),
                ButtonItem(MyChartPreference.ClearRamWebViewCache, R.string.wp_preferences_clear_ram_web_view_cache),
                ButtonItem(MyChartPreference.ClearDiscWebViewCache, R.string.wp_preferences_clear_disc_web_view_cache)
            )
        ),
        PreferenceGroup(
            R.string.wp_preferences_health_data_header,
            listOf(
                MyChartSwitchPreference(MyChartPreference.EnableHealthDataDebugSwitch, R.string.wp_preferences_enable_health_data_debug),
                MyChartSwitchPreference(MyChartPreference.EnableHealthConnectSwitch, R.string.wp_preferences_enable_health_connect)
            )
        ),
        PreferenceGroup(
            R.string.wp_preferences_theme_header,
            listOf(
                MyChartSwitchPreference(MyChartPreference.EnableSiteWideThemeOverrides, R.string.wp_preferences_enable_theme_overrides),
                ButtonItem(MyChartPreference.OpenSiteWideThemeEditor, R.string.wp_preferences_open_theme_editor)
            )
        )
    )
}
