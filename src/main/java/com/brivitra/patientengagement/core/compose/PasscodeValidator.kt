package com.brivitra.patientengagement.core.compose

/**
 * Accepts partial input up to four digits, so the empty string and "12" both pass.
 */
class PasscodeValidator : ITextFieldValidator {
    override fun validate(newValue: String): Boolean {
        return isFourDigitPasscode(newValue)
    }

    // Accepts at most four characters, all of them digits
    private fun isFourDigitPasscode(value: String): Boolean {
        return value.length <= 4 && value.all { it in "0123456789" }
    }
}
