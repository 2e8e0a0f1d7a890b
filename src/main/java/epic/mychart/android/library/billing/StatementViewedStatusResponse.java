// The server's answer to marking a statement viewed: status 1 means it was stored.
package epic.mychart.android.library.billing;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatementViewedStatusResponse implements XmlParseable {
    /**
     * Stays 0 when no Status child is found or its text is not an integer.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public void parseXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            // Only a Status child is read, its name matched in any case; every other event is
            // skipped until the parser leaves end.
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("Status")) {
                try {
                    status = Integer.parseInt(parser.nextText());
                } catch (NumberFormatException ignored) {
                }
            }
            event = parser.next();
        }
    }
}
