package epic.mychart.android.library.healthsummary;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * An Xml parser for creating a list of HealthIssue objects.
 */
public class HealthIssuesXmlParser implements XmlParseable {
    /**
     * The list of HealthIssue objects.
     */
    private ArrayList<HealthIssue> healthIssues;

    /**
     * The HealthIssuesXmlParser constructor.
     * Initializes the internal ArrayList member variable.
     */
    public HealthIssuesXmlParser() {
        healthIssues = new ArrayList<>();
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        int currEvent = parser.next();
        // The tag match ignores case. A repeated "currenthealthissues" element replaces the
        // earlier list.
        while (XmlUtils.isWithinElement(parser, currEvent, parentTag)) {
            if (currEvent == XmlPullParser.START_TAG &&
                    XmlUtils.getLocalName(parser).equalsIgnoreCase("currenthealthissues")) {
                // If we ran into a new health issues list, build and append the new objects to
                // the health issues ArrayList member variable.
                healthIssues.clear();
                healthIssues.addAll(XmlUtils.parseFromParser(parser, "CurrentHealthIssue", "CurrentHealthIssues", HealthIssue.class).getItems());
            }
            currEvent = parser.next();
        }
    }

    /**
     * Returns the list of HealthIssue objects parsed by this class
     *
     * @return the list of HealthIssue objects parsed by this class.
     */
    public ArrayList<HealthIssue> getHealthIssues() {
        return healthIssues;
    }
}
