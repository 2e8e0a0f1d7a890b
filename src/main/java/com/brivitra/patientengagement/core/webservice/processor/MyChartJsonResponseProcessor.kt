package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Reads a JSON response into an object of the given class, after handling the MyChart headers
 * (the rotated session token) for the user of the context.
 */
class MyChartJsonResponseProcessor<T>(
    private val responseClass: Class<T>,
    context: UserContext?
) : MyChartResponseProcessor<T>(context) {

    @Suppress("UNCHECKED_CAST")
    override fun getResponse(inputStream: InputStream, headerFields: Map<*, *>): T {
        handleHeaders(headerFields as Map<String, List<String>?>?)
        return InputStreamReader(inputStream, Charsets.UTF_8).use {
            GsonUtil.createGsonFor(responseClass).fromJson(it, responseClass)
        }
    }

    override val mimeType: String?
        get() = "application/json"
}
