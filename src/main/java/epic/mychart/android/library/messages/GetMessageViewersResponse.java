// The server's answer to the message-viewers request: who can see a new message, and the two settings that govern it.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMessageViewersResponse implements XmlParseable
{
    /**
     * Whether the viewers of a message are shown. Types: 1 yes, 0 no, -1 not given.
     */
    public enum MessageViewerSetting
    {
        UNSPECIFIED(-1), NO(0), YES(1);

        private final int type;

        MessageViewerSetting(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }

        public static MessageViewerSetting toMessageViewerSetting(int type)
        {
            for (MessageViewerSetting setting : values())
            {
                if (setting.type == type)
                {
                    return setting;
                }
            }
            return UNSPECIFIED;
        }
    }

    /**
     * Whether the patient may choose who sees a message (NO: the viewers are only listed).
     * Types: 1 yes, 0 no, -1 not given.
     */
    public enum ConfidentialitySetting
    {
        UNSPECIFIED(-1), NO(0), YES(1);

        private final int type;

        ConfidentialitySetting(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }

        public static ConfidentialitySetting toConfidentialitySetting(int type)
        {
            for (ConfidentialitySetting setting : values())
            {
                if (setting.type == type)
                {
                    return setting;
                }
            }
            return UNSPECIFIED;
        }
    }

    private final ArrayList viewers = new ArrayList();
    private MessageViewerSetting viewerSetting = MessageViewerSetting.UNSPECIFIED;
    private ConfidentialitySetting confidentialitySetting = ConfidentialitySetting.UNSPECIFIED;
    private String userWpr = "";
    private String patientWpr = "";

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        // Same element names as the viewer fields of a Message.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US))
                {
                    case "messageviewer":
                        MessageViewer viewer = new MessageViewer();
                        viewer.parseXml(parser, "MessageViewer");
                        viewers.add(viewer);
                        break;
                    case "showviewerssetting":
                        viewerSetting = MessageViewerSetting.toMessageViewerSetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case "confidentialmessagingsetting":
                        confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;
                    case "userwpr":
                        userWpr = parser.nextText();
                        break;
                    case "patientwpr":
                        patientWpr = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Gets the viewers of a message being replied to without its user and patient (given by their
     * WPR values), so they compare with the viewer options; an empty list when there are none.
     */
    public static ArrayList prepareViewers(ArrayList viewers, String userWpr, String patientWpr)
    {
        return MessageViewers.getViewers(null, viewers, MessageViewerSetting.UNSPECIFIED, userWpr, patientWpr);
    }

    public ArrayList getViewers()
    {
        return viewers;
    }

    public MessageViewerSetting getViewerSetting()
    {
        return viewerSetting;
    }

    public ConfidentialitySetting getConfidentialitySetting()
    {
        return confidentialitySetting;
    }

    public String getUserWpr()
    {
        return userWpr;
    }

    public String getPatientWpr()
    {
        return patientWpr;
    }
}
