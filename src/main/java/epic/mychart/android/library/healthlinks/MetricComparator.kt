package epic.mychart.android.library.healthlinks

import android.content.Context

/**
 * Used to compare metrics by the values of their row names
 */
class MetricComparator(private val context: Context) : Comparator<Any> {

    override fun compare(key1: Any, key2: Any): Int {
        // Both keys must be Numbers that stand for data types, otherwise the cast throws
        // ClassCastException.
        val rowName1 = HealthConnectMapper.getRowName((key1 as Number).toInt(), context)
        val rowName2 = HealthConnectMapper.getRowName((key2 as Number).toInt(), context)
        // compareValues orders a null row name before any non-null one.
        return compareValues(rowName1, rowName2)
    }
}
