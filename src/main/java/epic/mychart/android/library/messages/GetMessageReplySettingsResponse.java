// The server's answer to the reply-settings request: the attachment settings and a header text for the reply screen.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMessageReplySettingsResponse implements XmlParseable
{
    /**
     * Stays null when the response has no AttachmentSettings element, so callers of
     * getAttachmentSettings must handle null.
     */
    private AttachmentSettings attachmentSettings;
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
                    // A new object is made for each such element, so the last one is kept if the
                    // element repeats. It reads up to its own end tag, which leaves this loop at
                    // the next sibling.
                    case "attachmentsettings":
                        attachmentSettings = new AttachmentSettings();
                        attachmentSettings.parseXml(parser, tag);
                        break;
                    case "headertext":
                        // Leaves the parser on the HeaderText end tag; headerText stays empty when
                        // the element is absent.
                        headerText = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public AttachmentSettings getAttachmentSettings()
    {
        return attachmentSettings;
    }

    public String getHeaderText()
    {
        return headerText;
    }
}
