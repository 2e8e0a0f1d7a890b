// The server's customer-service settings: the topics a customer-service message can be about.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * topics stays empty when the parsed element has no Topics child.
 */
public class CustomerServiceSettings implements XmlParseable
{
    private final ArrayList<CustomerServiceTopic> topics = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            // Only a Topics child is read, matched without regard to case; the loop steps past any
            // other child.
            if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("Topics"))
            {
                // Each child of Topics becomes one CustomerServiceTopic, read by the generic list
                // reader of MedicalAdviceSettings with the container's own tag name as the end
                // marker.
                MedicalAdviceSettings.readList(parser, XmlUtils.getLocalName(parser), CustomerServiceTopic.class, topics);
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<CustomerServiceTopic> getTopics()
    {
        return topics;
    }
}
