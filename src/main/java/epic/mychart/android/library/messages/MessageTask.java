/*
 * Holds one task attached to a message. It is filled either from the XML children of an element by
 * parseXml or from a Parcel, and it is written back out with writeToParcel. The Parcel constructor
 * and writeToParcel must keep the same field order, or fields shift into each other.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.XmlParseable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("UnusedDeclaration")
public class MessageTask implements XmlParseable, Parcelable
{
    private String name;
    private String objectId;
    private int type;
    private boolean completed;
    private String ticketId;

    public MessageTask(){}

    /**
     * Reads events until the end of the element named tagName. Child names match
     * case-insensitively, and unknown children are skipped. A missing child leaves its field at
     * the default, such as null, 0 or false.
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
                else if (currentTagName.equalsIgnoreCase("IsCompleted"))
                {
                    // Boolean.valueOf gives true only for "true", in any case; any other text,
                    // such as "1", gives false.
                    setCompleted(Boolean.valueOf(xpp.nextText()));
                }
                else if (currentTagName.equalsIgnoreCase("Type"))
                {
                    // A non-numeric Type, such as "", is ignored, and type keeps its earlier
                    // value.
                    try
                    {
                        setType(Integer.parseInt(xpp.nextText()));
                    }
                    catch (NumberFormatException ignore){}
                }
                else if(currentTagName.equalsIgnoreCase("TicketId"))
                {
                    setTicketId(xpp.nextText());
                }
            }

            eventType = xpp.next();
        }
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
    public String getTicketId()
    {
        return ticketId;
    }
    /**
     * Private, so only parsing and the Parcel constructor set this field.
     */
    private void setTicketId(String ticketId)
    {
        this.ticketId = ticketId;
    }
    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public boolean isCompleted()
    {
        return completed;
    }
    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: name, objectId, type, completed as a one-element
     * boolean array, then the last string.
     */
    public MessageTask(Parcel inObj)
    {
        name = inObj.readString();
        objectId = inObj.readString();
        type = inObj.readInt();
        boolean[] b = new boolean[1];
        inObj.readBooleanArray(b);
        completed = b[0];
        ticketId = inObj.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeInt(type);
        boolean[] b = new boolean[1];
        b[0] = completed;
        dest.writeBooleanArray(b);
        dest.writeString(ticketId);
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the constructor above.
     */
    public static final Creator<MessageTask> CREATOR = new Creator<MessageTask>()
    {
        @Override
        public MessageTask createFromParcel(Parcel inObj)
        {
            return new MessageTask(inObj);
        }

        @Override
        public MessageTask[] newArray(int count)
        {
            return new MessageTask[count];
        }
    };
}
