// The server's answer to a message-list request: one page of messages, the folders named, and whether any organization has more.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetMessageListResponse implements XmlParseable
{
    /**
     * Messages accumulate in the order they appear, so parsing again into the same instance adds
     * to this list rather than replacing it.
     */
    private final List<Message> messages = new ArrayList<>();
    private final List<MessageService.MessageFolder> messageFolders = new ArrayList<>();
    /**
     * Boxed, but never null here: it starts false and is only set from parseBoolean.
     */
    private Boolean loadMoreForAllOrgs = false;

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US))
                {
                    case "message":
                        Message message = new Message();
                        // Each Message child parses itself through its own end tag, so this loop
                        // resumes at the next sibling.
                        message.parseFromXml(parser, "Message");
                        messages.add(message);
                        break;
                    case "messagefolder":
                        try
                        {
                            // The text is trimmed before parsing, so " 2 " is accepted.
                            messageFolders.add(MessageService.MessageFolder.getEnum(Integer.parseInt(parser.nextText().trim())));
                        }
                        catch (NumberFormatException e)
                        {
                            // Text that is not a number, such as "" or "Inbox", still adds an
                            // entry (UNKNOWN), so the folder list keeps one entry per
                            // MessageFolder element.
                            messageFolders.add(MessageService.MessageFolder.UNKNOWN);
                        }
                        break;
                    case "loadmoreforallorgs":
                        // The text is not trimmed here, so only "true" in any case gives true; "
                        // true " gives false.
                        loadMoreForAllOrgs = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public List<Message> getMessages()
    {
        return messages;
    }

    public List<MessageService.MessageFolder> getMessageFolders()
    {
        return messageFolders;
    }

    public Boolean getLoadMoreForAllOrgs()
    {
        return loadMoreForAllOrgs;
    }
}
