// What the server allows a new message to carry: photos and/or videos, how many, which file types and how large.
package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttachmentSettings implements IParcelable
{
    private boolean allowPhotos;
    private boolean allowVideos;
    private int maxAttachments;
    private long maxImageSize;
    private long maxVideoSize;
    /**
     * Extensions are kept lower-case and without dots (".JPG" is stored as "jpg"), which is the
     * form the extension checks reduce their argument to. The list is final, so parsing and
     * unparcelling fill it in place rather than replace it.
     */
    private final ArrayList<String> imageExtensions = new ArrayList<>();
    private final ArrayList<String> videoExtensions = new ArrayList<>();

    public AttachmentSettings()
    {
    }

    /**
     * Reads the settings element: AllowPhotos, AllowVideos, MaxAttachments, MaxImageSize,
     * MaxVideoSize (bytes) and the ImageExtensions / VideoExtensions lists (one child per
     * extension, or one comma-separated text).
     */
    @Override
    public void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        // Each case below reads through nextText, which leaves the parser on that element's end
        // tag, so the next() at the bottom of the loop moves past it. Tags are matched without
        // regard to case, and unknown tags are passed over.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtils.getLocalName(parser);
                switch (tag.toLowerCase(Locale.US))
                {
                    case "allowphotos":
                        // Boolean.parseBoolean gives true only for "true" in any case, so "1",
                        // "yes" or an empty text all give false.
                        allowPhotos = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "allowvideos":
                        allowVideos = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "maxattachments":
                        // The long result is cast down to int, so a value out of int range wraps:
                        // 4294967297 becomes 1.
                        maxAttachments = (int) parseNumber(parser.nextText());
                        break;
                    case "maximagesize":
                        maxImageSize = parseNumber(parser.nextText());
                        break;
                    case "maxvideosize":
                        maxVideoSize = parseNumber(parser.nextText());
                        break;
                    case "imageextensions":
                        readExtensions(parser, tag, imageExtensions);
                        break;
                    case "videoextensions":
                        readExtensions(parser, tag, videoExtensions);
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns 0 for text that is not a whole number, such as "", "10MB" or "1.5", so a bad limit
     * reads as zero instead of failing the whole parse.
     */
    private static long parseNumber(String text)
    {
        try
        {
            return Long.parseLong(text.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static void readExtensions(XmlPullParser parser, String tag, List<String> into) throws IOException, XmlPullParserException
    {
        // Reads every text event until the container closes, including text inside child elements.
        // That is how both one child per extension and a single comma-separated text are handled.
        // Whitespace between children splits into blank pieces, which the isEmpty check drops.
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, tag))
        {
            if (eventType == XmlPullParser.TEXT)
            {
                for (String extension : parser.getText().split(","))
                {
                    // Removes every dot, not only a leading one: " .PNG" gives "png" and "tar.gz"
                    // gives "targz".
                    String normalized = extension.trim().toLowerCase(Locale.US).replace(".", "");
                    if (!normalized.isEmpty())
                    {
                        into.add(normalized);
                    }
                }
            }
            eventType = parser.next();
        }
    }

    public boolean allowsPhotos()
    {
        return allowPhotos;
    }

    public boolean allowsVideos()
    {
        return allowVideos;
    }

    public int getMaxAttachments()
    {
        return maxAttachments;
    }

    public long getMaxImageSize()
    {
        return maxImageSize;
    }

    public long getMaxVideoSize()
    {
        return maxVideoSize;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller change these settings.
     */
    public List<String> getImageExtensions()
    {
        return imageExtensions;
    }

    public List<String> getVideoExtensions()
    {
        return videoExtensions;
    }

    public boolean isImageExtensionAllowed(String extension)
    {
        // A null extension is never allowed. Input such as ".Mp4" is lower-cased and stripped of
        // dots before the lookup, but it is not trimmed.
        return extension != null && imageExtensions.contains(extension.toLowerCase(Locale.US).replace(".", ""));
    }

    public boolean isVideoExtensionAllowed(String extension)
    {
        return extension != null && videoExtensions.contains(extension.toLowerCase(Locale.US).replace(".", ""));
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, so a change to one
     * needs the same change in the other. Booleans travel as ints, and only 1 is read back as
     * true.
     */
    protected AttachmentSettings(Parcel in)
    {
        allowPhotos = in.readInt() == 1;
        allowVideos = in.readInt() == 1;
        maxAttachments = in.readInt();
        maxImageSize = in.readLong();
        maxVideoSize = in.readLong();
        in.readStringList(imageExtensions);
        in.readStringList(videoExtensions);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(allowPhotos ? 1 : 0);
        dest.writeInt(allowVideos ? 1 : 0);
        dest.writeInt(maxAttachments);
        dest.writeLong(maxImageSize);
        dest.writeLong(maxVideoSize);
        dest.writeStringList(imageExtensions);
        dest.writeStringList(videoExtensions);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this, using the protected Parcel
     * constructor.
     */
    public static final Creator<AttachmentSettings> CREATOR = new Creator<AttachmentSettings>()
    {
        @Override
        public AttachmentSettings createFromParcel(Parcel in)
        {
            return new AttachmentSettings(in);
        }

        @Override
        public AttachmentSettings[] newArray(int size)
        {
            return new AttachmentSettings[size];
        }
    };
}
