/*
 * Holds one viewer of a message: a name, an object id and an optional read date, filled from XML
 * by parseXml or from a Parcel. Equality and hashing use the object id only, so viewers with the
 * same id count as one in sets and maps, whatever their names or dates.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageViewer implements IParcelable
{
    private String name;
    private String objectId;
    private Date readDate;

    public MessageViewer(){}
    public MessageViewer(String name, String objectId)
    {
        this.name = name;
        this.objectId = objectId;
    }

    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getObjectId()
    {
        return objectId;
    }
    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }
    public void setReadDate(Date readDate)
    {
        this.readDate = readDate;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A long of -1 stands for no read date; any other value is taken as milliseconds since the
     * epoch.
     */
    public MessageViewer(Parcel inObj)
    {
        name = inObj.readString();
        objectId = inObj.readString();
        long dateTime = inObj.readLong();
        if(dateTime != -1)
        {
            readDate = new Date(dateTime);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(objectId);
        // A null readDate is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(readDate == null ? -1 : readDate.getTime());
    }

    /**
     * Child names match case-insensitively, and other children are skipped; the ReadDate text goes
     * through DateUtil.parseServerDate.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String tagName) throws
            XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtils.isWithinElement(xpp, eventType, tagName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String currentTagName = XmlUtils.getLocalName(xpp);
                if (currentTagName.equalsIgnoreCase("Name"))
                {
                    setName(xpp.nextText());
                }
                else if (currentTagName.equalsIgnoreCase("ObjectID"))
                {
                    setObjectId(xpp.nextText());
                }
                else if(currentTagName.equalsIgnoreCase("ReadDate"))
                {
                    String readDateDate = xpp.nextText();
                    setReadDate(DateUtil.parseServerDate(readDateDate));
                }
            }
            eventType = xpp.next();
        }

    }
    public static final Creator<MessageViewer> CREATOR = new Creator<MessageViewer>()
    {
        @Override
        public MessageViewer createFromParcel(Parcel inObj)
        {
            return new MessageViewer(inObj);
        }

        @Override
        public MessageViewer[] newArray(int count)
        {
            return new MessageViewer[count];
        }
    };
    // comparisons of MessageViewers should simply compare the object IDs
    @Override
    public boolean equals(Object o)
    {
        // instanceof also rejects null, so equals(null) is false.
        if(!(o instanceof MessageViewer))
        {
            return false;
        }
        MessageViewer other = (MessageViewer) o;
        // Equality depends on objectId only. Two null objectIds are equal, and hashCode
        // matches.
        return objectId == null ? other.getObjectId() == null : objectId.equals(other.getObjectId());
    }

    @Override
    public int hashCode()
    {
        // Uses the same single field as equals.
        return objectId == null ? 0 : objectId.hashCode();
    }
}
