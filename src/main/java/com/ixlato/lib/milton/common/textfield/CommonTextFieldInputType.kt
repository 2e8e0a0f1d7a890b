/*
 * Maps an API input-type string to one of four fixed singletons, each pairing that key with the
 * Compose keyboard type a field should request.
 */
package com.ixlato.lib.milton.common.textfield

import androidx.compose.ui.text.input.KeyboardType
import timber.log.Timber

sealed class CommonTextFieldInputType(
    val apiKey: String,
    val keyboardType: KeyboardType
) {

    object Text : CommonTextFieldInputType("text", KeyboardType.Text)

    object Number : CommonTextFieldInputType("number", KeyboardType.Number)

    object Email : CommonTextFieldInputType("email", KeyboardType.Email)

    object Password : CommonTextFieldInputType("password", KeyboardType.Password)

    companion object {

        /**
         * The key must match exactly and is case-sensitive; null, "Number" or any unlisted string
         * falls through the when, logs at debug level and returns Text, so callers always get a
         * non-null type.
         */
        fun getType(
            apiKey: String?
        ): CommonTextFieldInputType {
            when (apiKey) {
                TYPE_NUMBER -> {
                    return Number
                }
                TYPE_TEXT -> {
                    return Text
                }
                TYPE_EMAIL -> {
                    return Email
                }
                TYPE_PASSWORD -> {
                    return Password
                }
            }
            Timber.d("Error with input type $apiKey, defaulting to Text")
            return Text
        }

        private const val TYPE_TEXT = "text"
        private const val TYPE_EMAIL = "email"
        private const val TYPE_NUMBER = "number"
        private const val TYPE_PASSWORD = "password"
    }
}
