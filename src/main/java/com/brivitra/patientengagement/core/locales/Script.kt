/*
 * Holds a locale's script code, compared without regard to case as Region is; EMPTY marks a locale
 * with no script.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Represents the script of a locale
 */
data class Script(val code: String) {
    companion object {
        val EMPTY = Script("")

        val LATIN = Script(ScriptCodes.LATIN)
        val SIMPLIFIED_CHINESE = Script(ScriptCodes.SIMPLIFIEDCHINESE)
        val ARABIC = Script(ScriptCodes.ARABIC)
    }

    constructor(code: ScriptCodes) : this(code.code)

    override fun equals(other: Any?): Boolean {
        val script = other as? Script ?: return false
        return code.equals(script.code, true)
    }

    /**
     * Hashes the lowercased code so that "Hans" and "hans", equal under equals, share a hash.
     */
    override fun hashCode(): Int = code.lowercase().hashCode()
}
