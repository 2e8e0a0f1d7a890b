// Server response of GetExtensibleLink (XML): the link an extensible (FDI) feature opens, and how links are launched.
package epic.mychart.android.library.springboard;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetExtensibleLinkResponse implements XmlParseable {

    /** How a feature's link is opened; the values are the server's launch mode numbers. */
    public enum LaunchMode {
        Internal(1),
        External(2),
        Popup(3);

        private final int value;

        LaunchMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** @return the mode with this value, Internal if none has it. */
        public static LaunchMode getEnum(int value) {
            for (LaunchMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return Internal;
        }
    }

    private String link;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(xpp).toLowerCase(Locale.US).equals("link")) {
                link = xpp.nextText();
            }
            event = xpp.next();
        }
    }

    public String getLink() {
        return link;
    }
}
