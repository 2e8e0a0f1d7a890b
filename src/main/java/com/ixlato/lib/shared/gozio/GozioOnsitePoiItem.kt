/*
 * Models one onsite point of interest as a SQLDelight table row. The nested Adapter bundles the
 * column adapters SQLDelight needs to map each non-primitive property to a SQLite column. Integer
 * ids become Long columns and priority becomes a Double column. Lists and structured values such
 * as hours or map location are encoded into String columns, while plain strings are stored
 * directly.
 */
package com.ixlato.lib.shared.gozio

import app.cash.sqldelight.ColumnAdapter
import com.ixlato.lib.shared.gozio.model.poi.GozioOnsitePoi
import com.ixlato.lib.shared.gozio.model.poi.GozioPoi

/**
 * Nullable displayAddress, mapLocation and navInstruction use adapters typed on the non-null
 * value, so only present values pass through encode and decode.
 */
data class GozioOnsitePoiItem(
    val id: Int,
    val type: String,
    val name: String,
    val shortName: String?,
    val description: String,
    val searchable: GozioPoi.Discoverability,
    val visible: GozioPoi.Discoverability,
    val tags: List<String>,
    val categories: List<String>,
    val actions: List<GozioPoi.ActionLink>,
    val departmentIds: List<String>,
    val parentId: Int,
    val displayAddress: GozioPoi.DisplayAddress?,
    val hours: GozioPoi.Hours,
    val mapLocation: GozioOnsitePoi.MapLocation?,
    val media: List<GozioPoi.Media>,
    val arrivalImageUrl: String?,
    val priority: Float,
    val navInstruction: GozioOnsitePoi.NavInstruction?
) {
    /**
     * One instance goes to GozioPoiDatabase's invoke, and each encode and decode pair must
     * round-trip or rows read back will differ from those written; searchable and visible take
     * separate adapters although they share a type.
     */
    class Adapter(
        public val idAdapter: ColumnAdapter<Int, Long>,
        public val searchableAdapter: ColumnAdapter<GozioPoi.Discoverability, String>,
        public val visibleAdapter: ColumnAdapter<GozioPoi.Discoverability, String>,
        public val tagsAdapter: ColumnAdapter<List<String>, String>,
        public val categoriesAdapter: ColumnAdapter<List<String>, String>,
        public val actionsAdapter: ColumnAdapter<List<GozioPoi.ActionLink>, String>,
        public val departmentIdsAdapter: ColumnAdapter<List<String>, String>,
        public val parentIdAdapter: ColumnAdapter<Int, Long>,
        public val displayAddressAdapter: ColumnAdapter<GozioPoi.DisplayAddress, String>,
        public val hoursAdapter: ColumnAdapter<GozioPoi.Hours, String>,
        public val mapLocationAdapter: ColumnAdapter<GozioOnsitePoi.MapLocation, String>,
        public val mediaAdapter: ColumnAdapter<List<GozioPoi.Media>, String>,
        public val priorityAdapter: ColumnAdapter<Float, Double>,
        public val navInstructionAdapter: ColumnAdapter<GozioOnsitePoi.NavInstruction, String>,
    )
}
