// A reason the patient may pick when cancelling an appointment: its id and display name.
package epic.mychart.android.library.appointments.Models;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The id and display name default to "", so a reason missing either tag still gives non-null
 * strings when it is listed or selected.
 */
public class CancelReason implements XmlParseable {

    private String id = "";
    private String displayName = "";

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // This starts past the opening tag and stops when endTag closes. Each start tag inside the
        // element is checked by name.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes "DisplayName" match "displayname" whatever the
                // device locale.
                switch (XmlUtils.getLocalName(xpp).toLowerCase(Locale.US)) {
                    case "id":
                        id = xpp.nextText();
                        break;
                    case "displayname":
                        displayName = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
