/*
 * Pulls the card's HTML from the HTMLString child of the getidcard response, advancing until
 * XmlUtils reports that the parser has left outerElement.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;

/**
 * Object model for the response from the getidcard Web service.
 */
public class IdCardResponse implements XmlParseable {

    private String htmlString;

    @Override
    public void parseXml(XmlPullParser xmlParser, String outerElement) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = xmlParser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.getLocalName(xmlParser);
                // Text is read for every child tag, so each child must be text-only or nextText
                // throws. A later HTMLString replaces an earlier one, and with none the HTML stays
                // null.
                String text = xmlParser.nextText();
                if (name.equals("HTMLString")) {
                    htmlString = text;
                }
            }
        } while (XmlUtils.isWithinElement(xmlParser, eventType, outerElement));
    }

    public String getHtmlString() {
        return htmlString;
    }
}
