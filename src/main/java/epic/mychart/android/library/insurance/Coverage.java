/*
 * Holds one coverage's ID, member ID and display name, read from the child elements of an XML
 * element. parseXml steps through parser events until XmlUtils reports it has left outerElement.
 * It copies the text of recognized children into fields, and reads and drops the text of any other
 * child.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;

/**
 * Details about a user's coverage.
 */
public class Coverage implements XmlParseable {

    private String coverageId;
    private String memberId;
    private String displayName;

    @Override
    public void parseXml(XmlPullParser xmlParser, String outerElement) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = xmlParser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.getLocalName(xmlParser);
                // nextText reads only text and stops on the element's end tag, so a child holding
                // a nested element makes it throw XmlPullParserException. A repeated tag
                // overwrites the earlier value.
                String text = xmlParser.nextText();
                if (name.equals("CoverageID")) {
                    coverageId = text;
                } else if (name.equals("DisplayName")) {
                    displayName = text;
                } else if (name.equals("MemberID")) {
                    memberId = text;
                }
            }
        } while (XmlUtils.isWithinElement(xmlParser, eventType, outerElement));
    }

    public String getCoverageId() {
        return coverageId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMemberId() {
        return memberId;
    }
}
