/*
 * Reads customer service topics from inside the element named localName, stepping through parser
 * events until that element ends. Each topiclist start tag, matched case-insensitively, replaces
 * topics with the CustomerServiceTopic items parsed from its TopicOption children. If several
 * topiclist elements appear, only the last one's topics remain. getTopics returns the held list
 * itself.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the list of customer service topics from XML.
 */

public class TopicListParser implements XmlParseable {
    private final ArrayList topics = new ArrayList<>();

    @Override
    public void parseXml(XmlPullParser xpp, String localName) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtils.isWithinElement(xpp, eventType, localName)) {
            if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(xpp).toLowerCase(Locale.US).equals("topiclist")) {
                topics.clear();
                topics.addAll(XmlUtils.parseFromParser(xpp, "TopicOption", "topiclist", CustomerServiceTopic.class).getItems());
            }
            eventType = xpp.next();
        }
    }

    public ArrayList getTopics() {
        return topics;
    }
}
