// The 2017 service's answer to the health advisories request: the list of advisories.
package epic.mychart.android.library.healthadvisories;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetHealthAdvisoriesResponse implements XmlParseable {

    /**
     * Starts empty, so getHealthAdvisories gives an empty list rather than null when the response
     * has no HealthAdvisories element.
     */
    private List healthAdvisories = new ArrayList();

    public List getHealthAdvisories() {
        return healthAdvisories;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Walks every event while XmlUtils.isWithinElement reports the parser inside parentName.
        // Each HealthAdvisories start tag replaces the list with the HealthAdvisory items
        // XmlUtils.parseList reads from it, so a second such element would win over the first, and
        // all other tags are passed over.
        while (XmlUtils.isWithinElement(parser, event, parentName)) {
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equals("HealthAdvisories")) {
                healthAdvisories = XmlUtils.parseList(parser, "HealthAdvisory", "HealthAdvisories", HealthAdvisory.class).getItems();
            }
            event = parser.next();
        }
    }
}
