// The server's answer to a paperless status update: a result code (2 invalid phone number, 3 no
// contact on file) and the status now stored.
package epic.mychart.android.library.billing;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdatePaperlessStatusResponse implements XmlParseable {
    /**
     * Stays 0 when the resultcode child is missing or its text is not an integer.
     */
    private int resultCode;
    /**
     * Defaults to NotSignedUp, so a response without a paperlessstatus child reports that value
     * rather than null.
     */
    private PaperlessStatus status = PaperlessStatus.NotSignedUp;

    public int getResultCode() {
        return resultCode;
    }

    public PaperlessStatus getStatus() {
        return status;
    }

    @Override
    public void parseXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Child names are lowercased under the US locale, so matching ignores case; other
                // children are skipped.
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "resultcode":
                        try {
                            resultCode = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    case "paperlessstatus":
                        // Replaces the default with whatever PaperlessStatus.getEnum maps the text
                        // to.
                        status = PaperlessStatus.getEnum(parser.nextText());
                        break;
                }
            }
            event = parser.next();
        }
    }
}
