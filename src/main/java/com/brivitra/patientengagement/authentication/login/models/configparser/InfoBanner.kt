package com.brivitra.patientengagement.authentication.login.models.configparser

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * A Class that parses the &lt;InfoBanner> tag in the login configuration file
 */
class InfoBanner
{
    /**
     * Banner's short text
     */
    var shortText: TextInfo? = null

    /**
     * Banner's long text
     */
    var longText: TextInfo? = null

    /**
     * Banner's feature settings
     */
    var feature: Feature? = null

    /**
     * Whether this is a warning banner
     */
    var isWarningBanner: Boolean = false

    /**
     * Parse Info Banner
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseXML(parser: XmlPullParser)
    {
        // Fails fast unless the parser sits on an InfoBanner start tag. The loop stops at the
        // first END_TAG, which is InfoBanner's own close only because each child parser consumes
        // its whole element, including its end tag.
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner")
        while(parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are skipped.
            // Unrecognised child tags are skipped whole, including their end tag.
            if(parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            when {
                name.equals("ShortText", ignoreCase = true) -> TextInfo("ShortText").also { shortText = it }.parseXML(parser)
                name.equals("LongText", ignoreCase = true) -> TextInfo("LongText").also { longText = it }.parseXML(parser)
                name.equals("Feature", ignoreCase = true) -> Feature().also { feature = it }.parseXML(parser)
                // toBoolean yields true only for "true" in any case; any other text, such as "1"
                // or "yes", gives false.
                name.equals("IsWarningBanner", ignoreCase = true) -> isWarningBanner = LoginConfigurationFile.getNextText(parser, "IsWarningBanner").toBoolean()
                else -> skip(parser)
            }
        }
    }

    private fun skip(parser: XmlPullParser)
    {
        var depth = 1
        while(depth != 0) {
            when(parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
