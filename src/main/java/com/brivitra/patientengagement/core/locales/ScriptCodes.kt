package com.brivitra.patientengagement.core.locales

/**
 * ISO 15924 codes of the scripts the SDK knows.
 */
enum class ScriptCodes(val code: String) {
    LATIN("Latn"),
    SIMPLIFIEDCHINESE("Hans"),
    ARABIC("Arab")
}
