/*
 * Parses the coverages service response. The Coverages element goes to XmlUtils.parseFromParser,
 * which is told to collect Coverage children into an AlertCollection, and the items are exposed as
 * a raw list.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.AlertCollection;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;

/**
 * Represents the response from the getcoverages Web service.
 */
public class CoveragesResponse implements XmlParseable {

    private AlertCollection coverages;

    @Override
    public void parseXml(XmlPullParser xmlParser, String outerElement) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = xmlParser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.getLocalName(xmlParser);
                if (name.equals("Coverages")) {
                    // Items are read up to the closing Coverages tag. A second Coverages element
                    // would replace the first collection.
                    coverages = XmlUtils.parseFromParser(xmlParser, "Coverage", "Coverages", Coverage.class);
                }
            }
        } while (XmlUtils.isWithinElement(xmlParser, eventType, outerElement));
    }

    /**
     * Requires that parseXml met a Coverages element, since otherwise coverages is still null
     * here.
     */
    public ArrayList getCoverages() {
        return coverages.getItems();
    }
}
