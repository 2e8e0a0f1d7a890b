/*
 * Pulls the text of a campaigndetail element, matched case-insensitively, out of the response.
 */
package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to parse a response from 'Campaigns/GetCampaignDetail'
 */
public class CampaignDetailResponse implements XmlParseable {
    /**
     * Empty until parseXml finds a campaigndetail element.
     */
    private String detail = "";

    public String getDetail() {
        return detail;
    }

    @Override
    public void parseXml(XmlPullParser parser, String context) throws IOException, XmlPullParserException {
        // Each matching tag overwrites detail, so if several appear the last one wins.
        for (int eventType = parser.next(); XmlUtils.isWithinElement(parser, eventType, context); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("campaigndetail")) {
                detail = parser.nextText();
            }
        }
    }
}
