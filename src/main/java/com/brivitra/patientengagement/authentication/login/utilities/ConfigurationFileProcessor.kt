/*
 * Reads the whole response body into a string, runs an XML pull parser over that string, and lets
 * a new LoginConfigurationFile fill itself from the parser. The same string is then stored as the
 * file's cache string.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.InputStream

/**
 * Parses an organization's login configuration XML into a [LoginConfigurationFile], keeping the
 * raw text as its cache string.
 */
internal class ConfigurationFileProcessor : IWebResponseProcessor<LoginConfigurationFile> {
    override fun getResponse(inputStream: InputStream, headerFields: Map<*, *>): LoginConfigurationFile {
        // use closes the reader once the body is read, so the stream is used up before parsing
        // begins.
        val text = inputStream.bufferedReader().use { it.readText() }
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(text.reader())
        // nextTag skips the prolog and any whitespace, leaving the parser on the root start tag
        // for parseXML; it throws if the first event is not a tag.
        parser.nextTag()
        return LoginConfigurationFile().apply {
            parseXML(parser)
            cacheString = text
        }
    }

    override val mimeType: String?
        get() = "text/xml"
}
