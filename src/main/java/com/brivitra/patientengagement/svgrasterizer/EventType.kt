package com.brivitra.patientengagement.svgrasterizer

/**
 * The kind of a parsed SVG XML parser event (see SvgEvent).
 */
enum class EventType {
    StartOfDocument,
    StartTag,
    EndTag,
    EndOfDocument,
}
