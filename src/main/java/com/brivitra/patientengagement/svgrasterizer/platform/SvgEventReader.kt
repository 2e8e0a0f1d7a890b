/*
 * Reads a whole SVG string up front into a flat list of events and hands them out one at a time
 * through getTransform. The list opens with StartOfDocument, then holds a StartTag with attributes
 * or an EndTag for each element in document order, and closes with EndOfDocument. Other parser
 * events such as text are skipped. Malformed XML throws from the constructor.
 */
package com.brivitra.patientengagement.svgrasterizer.platform

import com.brivitra.patientengagement.svgrasterizer.EventType
import com.brivitra.patientengagement.svgrasterizer.SvgEvent
import com.brivitra.patientengagement.svgrasterizer.TransformProvider
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

public class SvgEventReader @Throws(IOException::class, XmlPullParserException::class) constructor(rawFile:String): TransformProvider {
    private val events = mutableListOf<SvgEvent>()
    private var index = 0
    init {
        val factory = XmlPullParserFactory.newInstance()
        // With namespaces off, names keep any prefix as written, such as xlink:href.
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        parser.setInput(StringReader(rawFile))
        events.add(SvgEvent(EventType.StartOfDocument))
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    events.add(SvgEvent(EventType.StartTag, parser.name, parser.readAttributes()))
                }
                XmlPullParser.END_TAG -> {
                    events.add(SvgEvent(EventType.EndTag, parser.name))
                }
            }
            eventType = parser.next()
        }
        events.add(SvgEvent(EventType.EndOfDocument))
    }

    /**
     * Returns the next event and advances; after EndOfDocument it returns null on every call.
     */
    override fun getTransform(): SvgEvent? {
        if(index < events.size){
            val event = events[index]
            ++index
            return event
        }
        return null
    }
}

/**
 * The attributes of the current start tag, by name, in document order.
 */
private fun XmlPullParser.readAttributes(): Map<String, String> =
    (0 until attributeCount).associate { getAttributeName(it) to getAttributeValue(it) }
