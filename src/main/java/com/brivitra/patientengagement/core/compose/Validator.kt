/*
 * Lists the text-field validation modes, each paired with an optional validator.
 */
package com.brivitra.patientengagement.core.compose

enum class Validator(val validator: ITextFieldValidator?) {
    None(null),
    Passcode(PasscodeValidator())
}
