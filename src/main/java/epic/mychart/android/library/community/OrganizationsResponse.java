/*
 * Reads the organizations list out of an XML response. parseXml walks the events inside the given
 * element, and on each Organizations start tag it replaces the stored list with the
 * OrganizationInfo items parsed beneath that tag. getOrganizations returns that same list object.
 */
package epic.mychart.android.library.community;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a list of sharedmodel.OrganizationInfo from xml
 *
 * Xml Model:
 * - [element: GetOrganizationsWithAccessToFeatureResponse]
 *   - [element #1: Organizations]
 *     - [element #1.1: OrganizationInfo] (list 0..*)
 */

public class OrganizationsResponse implements XmlParseable {
    // The organizations parsed from the response
    private List organizations;

    public OrganizationsResponse() {
        // Starting from an empty list means getOrganizations returns an empty list, not null, when
        // no Organizations element appears.
        organizations = new ArrayList<>();
    }

    // Parse the xml response into an OrganizationsResponse object
    @Override
    public void parseXml(XmlPullParser xpp, String elementName) throws IOException, XmlPullParserException {
        // Advancing first moves past the start tag of elementName itself, so the loop begins with
        // its contents.
        int eventType = xpp.next();

        // Loop until reaching the end of elementName
        while (XmlUtils.isWithinElement(xpp, eventType, elementName)) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Find the Organizations tag
                    if (TextHelper.normalizeString(XmlUtils.getLocalName(xpp)).equalsIgnoreCase("organizations")) {
                        // Replace the list with the parsed organizations
                        organizations.clear();
                        // Matching compares the normalized local name without regard to case, and
                        // clearing first means a later Organizations element replaces the earlier
                        // items rather than adding to them.
                        organizations.addAll(XmlUtils.parseFromParser(xpp, "OrganizationInfo", "Organizations", OrganizationInfo.class).getItems());
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }

    public List getOrganizations() {
        // Returns the internal list, not a copy; CommunityUpdateManager copies it before handing
        // it on.
        return organizations;
    }
}
