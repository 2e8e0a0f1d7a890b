// An appointment request the patient has sent: its name and the web page that shows it.
package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Both fields start as empty strings. A request whose XML lacks a tag still returns "" rather than
 * null from its getter.
 */
public class AppointmentRequest implements XmlParseable {

    private String name = "";
    private String url = "";

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // This skips the opening tag, then walks events until endTag closes. Matching ignores
        // case, and unlisted tags are passed over.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(xpp).toLowerCase(Locale.US)) {
                    case "name":
                        // nextText returns "" for an empty element, so the field stays non-null.
                        name = xpp.nextText();
                        break;
                    case "url":
                        url = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
