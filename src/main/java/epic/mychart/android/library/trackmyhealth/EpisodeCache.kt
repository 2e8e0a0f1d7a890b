/*
 * Keeps per-episode state in a single shared object, with every map keyed by episode id. Readings
 * exist only after setReadings has stored them. The three computeIfAbsent getters hand back the
 * live container held in the cache, so callers fill the cache by mutating what they receive.
 */
package epic.mychart.android.library.trackmyhealth

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Per-episode cache of flowsheet readings, rows and maps.
 * Rows and maps for an episode are created empty on first access.
 */

internal object EpisodeCache {

    private var readingsByEpisode = HashMap<String, List<FlowsheetReading>>()

    private var detailsByEpisode = HashMap<String, HashMap<String, FlowsheetRowWithReadings>>()

    private var nestedMapsByEpisode = HashMap<String, HashMap<String, Date>>()

    private var rowsByEpisode =
        HashMap<String, ArrayList<FlowsheetRowWithReadings>>()

    /**
     * Returns null for an episode whose readings were never set, because this getter creates no
     * empty placeholder.
     */
    @JvmStatic
    fun getReadings(episodeId: String): List<FlowsheetReading>? =
        readingsByEpisode[episodeId]

    @JvmStatic
    fun setReadings(episodeId: String, readings: List<FlowsheetReading>) {
        // Replaces any earlier list for the episode and keeps the caller's list reference as
        // given.
        readingsByEpisode[episodeId] = readings
    }

    @JvmStatic
    fun getDetailsMap(episodeId: String): HashMap<String, FlowsheetRowWithReadings> =
        detailsByEpisode.computeIfAbsent(episodeId) { HashMap() }

    @JvmStatic
    fun getMapForEpisode(episodeId: String): HashMap<String, Date> =
        nestedMapsByEpisode.computeIfAbsent(episodeId) { HashMap() }

    @JvmStatic
    fun getRowsForEpisode(episodeId: String): ArrayList<FlowsheetRowWithReadings> =
        rowsByEpisode.computeIfAbsent(episodeId) { ArrayList() }

    /**
     * Removes every episode's entries. Containers returned before this call are no longer held
     * here, so later changes made through them do not reach the cache.
     */
    @JvmStatic
    fun clearAll() {
        readingsByEpisode.clear()
        detailsByEpisode.clear()
        nestedMapsByEpisode.clear()
        rowsByEpisode.clear()
    }

    @JvmStatic
    fun addRow(
        episodeId: String,
        rowWithReadings: FlowsheetRowWithReadings
    ) {
        // Goes through getRowsForEpisode, so the first row added for a new episode creates that
        // episode's list.
        getRowsForEpisode(episodeId).add(rowWithReadings)
    }
}
