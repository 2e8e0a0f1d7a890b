package com.brivitra.patientengagement.core.locales

/**
 * ISO 639 codes of the languages the SDK knows (gibberish is a test pseudo-language).
 */
enum class LanguageCodes(val code: String) {
    ARABIC("ar"),
    CHINESE("zh"),
    DANISH("da"),
    DUTCH("nl"),
    ENGLISH("en"),
    FINNISH("fi"),
    FRENCH("fr"),
    GERMAN("de"),
    NORWEGIAN("nb"),
    SPANISH("es"),
    SWEDISH("sv"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    MONGOLIAN("mn"),
    GIBBERISH("zz")
}
