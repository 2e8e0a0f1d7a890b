/*
 * Reads a web response body as UTF-8 text and wraps it in an SvgFile, reporting the SVG MIME type
 * to the web service.
 */
package com.brivitra.patientengagement.core.images.svg

import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import com.brivitra.patientengagement.svgrasterizer.SvgFile
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * A web response processor for images.
 */
class SVGResponseProcessor : IWebResponseProcessor<SvgFile> {
    override fun getResponse(inputStream: InputStream, headerFields: Map<*, *>): SvgFile {
        val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
        // use closes the reader, and with it the stream, even when reading throws.
        return SvgFile(reader.use { it.readText() })
    }

    override val mimeType: String?
        get() = "image/svg+xml"
}
