// An alert as the server's alerts list sends it (type, count, state and its info values), before AlertType makes the proper alert of it.
package epic.mychart.android.library.alerts.models;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

/**
 * parseXml fills every field except patientIndex, which the caller sets through setPatientIndex
 * and which otherwise stays 0.
 */
public class DummyAlert implements XmlParseable {

    private AlertType alertType = AlertType.NONE;
    private int count;
    private int formatType;
    private int patientIndex;
    private boolean read;
    private boolean dismissed;
    /**
     * Starts as an empty AlertInfo, so getAlertInfo never returns null, even when the XML has no
     * AlertInfo element.
     */
    private AlertInfo alertInfo = new AlertInfo();

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Advances once before the loop. Each pass then handles one event and advances at its end
        // until XmlUtils reports the element has ended.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.getLocalName(parser);
                // The AlertInfo element is read as key-value pairs and replaces the whole
                // AlertInfo object. Every other child is read as plain text.
                if (name.equalsIgnoreCase("AlertInfo")) {
                    alertInfo = new AlertInfo(XmlUtils.readKeyValuePairs(parser, name));
                } else {
                    // nextText runs for every other tag, unknown ones included, so their text is
                    // consumed and ignored. A tag holding child elements makes nextText throw
                    // XmlPullParserException.
                    String text = parser.nextText();
                    if (name.equalsIgnoreCase("TypeID")) {
                        alertType = AlertType.fromInt(toInt(text));
                    } else if (name.equalsIgnoreCase("TypeText") && alertType == AlertType.NONE) {
                        alertType = AlertType.fromString(text);
                    } else if (name.equalsIgnoreCase("Count")) {
                        count = toInt(text);
                    } else if (name.equalsIgnoreCase("FormatType")) {
                        formatType = toInt(text);
                    } else if (name.equalsIgnoreCase("IsRead")) {
                        // After trimming, " TRUE " gives true, since parseBoolean ignores case.
                        // Any other text gives false.
                        read = Boolean.parseBoolean(text.trim());
                    } else if (name.equalsIgnoreCase("IsDismissed")) {
                        dismissed = Boolean.parseBoolean(text.trim());
                    }
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Trims, then parses. Text that is not an int, such as "abc" or the overflowing "3000000000",
     * falls back to 0.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public int getCount() {
        return count;
    }

    /** 1 or -1 when the date info is to be parsed and formatted by the app. */
    public int getFormatType() {
        return formatType;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    public void setPatientIndex(int patientIndex) {
        this.patientIndex = patientIndex;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public AlertInfo getAlertInfo() {
        return alertInfo;
    }
}
