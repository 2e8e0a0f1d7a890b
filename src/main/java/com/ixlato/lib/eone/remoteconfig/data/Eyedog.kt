/*
 * Holds one JSON configuration block as immutable Moshi-mapped data: a base domain, building id
 * strings, and nested language codes and UI label ids. Each @Json annotation binds a snake_case
 * key to its camelCase property. Every property is nullable and defaults to null, so a key missing
 * from the JSON leaves its value null.
 */
package com.ixlato.lib.eone.remoteconfig.data

import com.squareup.moshi.Json

/**
 * Callers must null-check each field, including the nested objects, before use.
 */
data class Eyedog(
    @Json(name = "base_domain")
    val baseDomain: String? = null,

    @Json(name = "building_ids")
    val buildingIds: List<String>? = null,

    @Json(name = "language_codes")
    val languageCodes: LanguageCodes? = null,

    @Json(name = "ui_label_ids")
    val uiLabelIds: UiLabelIds? = null
) {

    /**
     * Two optional language code strings, read from the keys "english" and "spanish".
     */
    data class LanguageCodes(
        @Json(name = "english")
        val english: String? = null,

        @Json(name = "spanish")
        val spanish: String? = null
    )

    /**
     * Integer ids keyed by UI label name; this class stores them and does not resolve them.
     */
    data class UiLabelIds(
        @Json(name = "navigation")
        val navigation: Int? = null,

        @Json(name = "select_start")
        val selectStart: Int? = null,

        @Json(name = "select_end")
        val selectEnd: Int? = null,

        @Json(name = "avoid_stairs")
        val avoidStairs: Int? = null,

        @Json(name = "start")
        val start: Int? = null,

        @Json(name = "search")
        val search: Int? = null,

        @Json(name = "frequently_used")
        val frequentlyUsed: Int? = null,

        @Json(name = "categories")
        val categories: Int? = null,

        @Json(name = "ready_to_start")
        val readyToStart: Int? = null,

        @Json(name = "start_instruction")
        val startInstruction: Int? = null,

        @Json(name = "from")
        val from: Int? = null,

        @Json(name = "to")
        val to: Int? = null,

        @Json(name = "first_next_swipe_ft")
        val firstNextSwipeFt: Int? = null,

        @Json(name = "next_swipe_ft")
        val nextSwipeFt: Int? = null,

        @Json(name = "approaching_destination")
        val approachingDestination: Int? = null,

        @Json(name = "on_right")
        val onRight: Int? = null,

        @Json(name = "on_left")
        val onLeft: Int? = null,

        @Json(name = "straight_ahead")
        val straightAhead: Int? = null
    )
}
