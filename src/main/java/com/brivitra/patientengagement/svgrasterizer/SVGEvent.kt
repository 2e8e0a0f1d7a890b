package com.brivitra.patientengagement.svgrasterizer

/**
 * Holds a parsed SVG XML parser event.
 */
data class SvgEvent(
    /**
     * The type of this event
     */
    val eventType: EventType,
    /**
     * The name of this event
     */
    val name: String = "",
    /**
     * The attributes of this event
     */
    val attributes: Map<String, String> = emptyMap(),
)
