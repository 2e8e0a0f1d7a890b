package com.brivitra.patientengagement.core.webservice.processor

import java.io.InputStream

/**
 * Turns the body of a successful web service response into the object handed to the complete
 * listener.
 */
interface IWebResponseProcessor<T> {
    /**
     * @param inputStream the response body
     * @param headerFields the response headers, name to list of values
     */
    @Throws(Exception::class)
    fun getResponse(inputStream: InputStream, headerFields: Map<*, *>): T

    /** The MIME type sent in the Accept header, or null for any. */
    val mimeType: String?
        get() = null
}
