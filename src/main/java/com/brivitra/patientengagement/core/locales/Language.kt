/*
 * Models a language as a code plus a text direction, where equality and hashing look only at the
 * code and ignore its case. The secondary constructors derive the direction from the code through
 * textAlignmentForCode unless one is passed in. The companion holds shared instances of common
 * languages, with English as the default.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Represents a language and its associated text alignment
 *
 * @property code The ISO 2-to-3 letter language code
 * @property textAlignment The text alignment of the language
 */
class Language(val code: String, val textAlignment: TextAlignment) {
    constructor(code: String) : this(code, textAlignmentForCode(code))
    constructor(code: LanguageCodes, textAlignment: TextAlignment) : this(
        code.code,
        textAlignment
    )

    constructor(code: LanguageCodes) : this(code.code, textAlignmentForCode(code.code))

    override fun equals(other: Any?): Boolean {
        return if (other !is Language) {
            false
        } else {
            // Alignment is not compared, so two languages with the same code but different
            // alignments are equal.
            return this.code.equals(other.code, true)
        }
    }

    override fun hashCode(): Int {
        // Case-insensitive to agree with equals
        return code.lowercase().hashCode()
    }

    override fun toString(): String {
        return "Language(code=$code, textAlignment=$textAlignment)"
    }

    companion object {
        /**
         * Passes its alignment explicitly, though the one-argument constructor would derive the
         * same value.
         */
        val arabic = Language(LanguageCodes.ARABIC, TextAlignment.RIGHTTOLEFT)

        val chinese = Language(LanguageCodes.CHINESE)

        val danish = Language(LanguageCodes.DANISH)

        val dutch = Language(LanguageCodes.DUTCH)

        val english = Language(LanguageCodes.ENGLISH)

        val finnish = Language(LanguageCodes.FINNISH)

        val french = Language(LanguageCodes.FRENCH)

        val german = Language(LanguageCodes.GERMAN)

        val norwegian = Language(LanguageCodes.NORWEGIAN)

        val spanish = Language(LanguageCodes.SPANISH)

        val swedish = Language(LanguageCodes.SWEDISH)

        val portuguese = Language(LanguageCodes.PORTUGUESE)

        val russian = Language(LanguageCodes.RUSSIAN)

        val mongolian = Language(LanguageCodes.MONGOLIAN)

        val gibberish = Language(LanguageCodes.GIBBERISH)

        @JvmStatic
        fun getDefaultLanguage(): Language {
            return english
        }

        /**
         * Unlike equals, this comparison is case-sensitive, so a code that differs from the Arabic
         * code only in case gets left-to-right.
         */
        fun textAlignmentForCode(code: String): TextAlignment {
            // Only Arabic has RTL text direction.
            return if (code == LanguageCodes.ARABIC.code) {
                TextAlignment.RIGHTTOLEFT
            } else {
                TextAlignment.LEFTTORIGHT
            }
        }
    }
}
