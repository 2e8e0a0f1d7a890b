// What the server offers for a new medical-advice message: the recipients to choose from, the subjects, and the attachment settings.
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedicalAdviceSettings implements XmlParseable
{
    private final ArrayList<MessageRecipient> recipients = new ArrayList<>();
    private final ArrayList<MessageRecipient> otherRecipients = new ArrayList<>();
    private final ArrayList<Category> subjects = new ArrayList<>();
    /**
     * Null until an AttachmentSettings element is parsed, so callers of getAttachmentSettings must
     * check for null.
     */
    private AttachmentSettings attachmentSettings;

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
                    // Each list container goes to readList with its own tag as the end marker, so
                    // this loop resumes after the container. Items are added in document order,
                    // and parsing again adds to the lists rather than replacing them.
                    case "recipients":
                        readList(parser, tag, MessageRecipient.class, recipients);
                        break;
                    case "otherrecipients":
                        readList(parser, tag, MessageRecipient.class, otherRecipients);
                        break;
                    case "subjects":
                        readList(parser, tag, Category.class, subjects);
                        break;
                    case "attachmentsettings":
                        attachmentSettings = new AttachmentSettings();
                        attachmentSettings.parseXml(parser, tag);
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Reads each child element of the container into a new item of the class.
     */
    static <T extends XmlParseable> void readList(XmlPullParser parser, String containerTag, Class<T> itemClass, List<T> into)
            throws IOException, XmlPullParserException
    {
        // Every start tag met at this level is treated as one item, whatever its name. The item
        // parses until it leaves its own element, so its children are not seen by this loop.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, containerTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                try
                {
                    // Class.newInstance needs an accessible no-argument constructor. A class
                    // without one fails here, and the error is rethrown as IllegalStateException,
                    // which aborts the whole parse.
                    T item = itemClass.newInstance();
                    // The item's own tag name is its end marker, so item elements may have any
                    // name.
                    item.parseXml(parser, XmlUtils.getLocalName(parser));
                    into.add(item);
                }
                catch (InstantiationException | IllegalAccessException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller change these settings.
     */
    public ArrayList<MessageRecipient> getRecipients()
    {
        return recipients;
    }

    public ArrayList<MessageRecipient> getOtherRecipients()
    {
        return otherRecipients;
    }

    public ArrayList<Category> getSubjects()
    {
        return subjects;
    }

    public AttachmentSettings getAttachmentSettings()
    {
        return attachmentSettings;
    }
}
