/*
 * Pairs a list of preference items with the string resource of its header.
 */
package epic.mychart.android.library.preferences

class PreferenceGroup(
    val headerResId: Int,
    val items: List<MyChartPreferenceBase>
)
