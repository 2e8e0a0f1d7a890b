// The server's answer to the medical-advice recipients request: the settings and a header text for the compose screen.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMedicalAdviceRecipientsResponse implements XmlParseable
{
    /**
     * Starts as an empty settings object, so getSettings returns non-null even when the response
     * has no settings element.
     */
    private MedicalAdviceSettings settings = new MedicalAdviceSettings();
    private String headerText = "";

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtils.getLocalName(parser);
                switch (tag.toLowerCase(Locale.US))
                {
                    // Both element names are accepted, and each is parsed with its own tag as the
                    // end marker. A fresh object replaces the previous one, so a later settings
                    // element wins over an earlier one.
                    case "settings":
                    case "medicaladvicesettings":
                        settings = new MedicalAdviceSettings();
                        settings.parseXml(parser, tag);
                        break;
                    case "headertext":
                        // headerText stays empty when the element is absent; nextText leaves the
                        // parser on the end tag.
                        headerText = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public MedicalAdviceSettings getSettings()
    {
        return settings;
    }

    public String getHeaderText()
    {
        return headerText;
    }
}
