/*
 * Pairs a list of preference items with a selected index.
 */
package epic.mychart.android.library.preferences

class PreferenceGroup(
    val selectedIndex: Int,
    val items: List<MyChartPreferenceBase>
)
