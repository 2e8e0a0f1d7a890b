/*
 * Wraps an Epic error as a Throwable, falling back to shared defaults whenever the message, cause
 * or error type is missing.
 */
package com.ixlato.lib.milton.setu

import com.ixlato.lib.milton.setu.wrapper.EpicWPPatient
import com.ixlato.lib.milton.setu.wrapper.WPErrorTypeWrapper

data class EpicThrowable(
    val errorMessage: String?,
    val errorCause: Throwable?,
    val errorType: WPErrorTypeWrapper?,
    val patient: EpicWPPatient? = null
) : Throwable() {

    companion object {
        val DEFAULT_ERROR_MESSAGE = "The WPError is or the WPError.message is null"
        val DEFAULT_ERROR_CAUSE = Throwable("Unknown EpicThrowable cause")
        val DEFAULT_ERROR_TYPE = WPErrorTypeWrapper.UNKNOWN
    }

    val type: WPErrorTypeWrapper = errorType ?: DEFAULT_ERROR_TYPE

    /**
     * Rebuilt on every read; a null or empty errorMessage shows the default text, and the cause
     * line uses the overridden cause, so it never prints null.
     */
    override val message: String
        get() = """
                EpicThrowable(
                    errorMessage=${errorMessage.let {
            if (it.isNullOrEmpty()) {
                DEFAULT_ERROR_MESSAGE
            } else {
                it
            }
        }}
                    errorCause=${cause}
                    errorType=${errorType ?: DEFAULT_ERROR_TYPE}
                )
        """.trimIndent()

    /**
     * Every instance without a cause shares the single DEFAULT_ERROR_CAUSE object.
     */
    override val cause: Throwable
        get() = errorCause ?: DEFAULT_ERROR_CAUSE
}
