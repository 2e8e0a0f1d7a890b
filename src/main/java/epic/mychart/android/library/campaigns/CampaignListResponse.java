/*
 * Collects the campaign cards parsed from a Campaigns element of the response into a list that
 * getCampaigns returns directly.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to parse a response from 'Campaigns/GetCampaigns'
 */
public class CampaignListResponse implements XmlParseable {
    private List campaigns = new ArrayList();

    public List getCampaigns() {
        return campaigns;
    }

    @Override
    public void parseXml(XmlPullParser parser, String context) throws IOException, XmlPullParserException {
        // Each Campaigns start tag clears the list before adding, so only the cards of the last
        // such element remain.
        for (int eventType = parser.next(); XmlUtils.isWithinElement(parser, eventType, context); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("Campaigns")) {
                campaigns.clear();
                // The local name shadows the field; this.campaigns is the list that is kept, and
                // the parsed CampaignCard items are copied into it from the collection.
                AlertCollection campaigns = XmlUtils.parseFromParser(parser, "CampaignCard", "Campaigns", CampaignCard.class);
                this.campaigns.addAll(campaigns.getItems());
            }
        }
    }
}
