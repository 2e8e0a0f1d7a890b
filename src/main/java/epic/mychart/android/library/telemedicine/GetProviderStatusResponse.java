// The server's answer to a video visit's provider status check: whether the provider is ready to start.
package epic.mychart.android.library.telemedicine;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

public class GetProviderStatusResponse implements XmlParseable {
    private boolean isProviderReady;

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Starts from the parser's current event instead of advancing first, so the event the
        // parser already sits on is checked too.
        for (int event = xpp.getEventType(); XmlUtils.isWithinElement(xpp, event, endTag); event = xpp.next()) {
            if (event == XmlPullParser.START_TAG
                    && "isproviderready".equals(XmlUtils.getLocalName(xpp).toLowerCase(Locale.US))) {
                // Boolean.parseBoolean returns true only for "true" in any case; any other text
                // gives false, and the field stays false when the element is absent.
                isProviderReady = Boolean.parseBoolean(xpp.nextText());
            }
        }
    }

    public boolean isProviderReady() {
        return isProviderReady;
    }
}
