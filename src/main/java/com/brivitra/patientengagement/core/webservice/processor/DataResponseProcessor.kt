package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import java.io.InputStream

/**
 * Web response processor for data responses that handles custom Epic headers and returns the data
 */
class DataResponseProcessor<T> : MyChartResponseProcessor<T> {
    /**
     * Constructor that takes the user context
     * @param context The context to use
     */
    constructor(context: UserContext?): super(context)

    /**
     * Headers are handled before the body is read, so a token update is queued even when reading
     * fails. The whole body is buffered in memory.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getResponse(responseStream: InputStream, headerFields: Map<*, *>): T {
        //handle the headers
        handleHeaders(headerFields as Map<String, List<String>?>?)
        //and return the data
        return responseStream.readBytes() as T
    }
}
