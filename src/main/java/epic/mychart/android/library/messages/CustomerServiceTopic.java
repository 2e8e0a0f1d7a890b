// One topic a customer-service message can be about: its id (sent as TopicID) and its name.
package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerServiceTopic implements IParcelable
{
    /**
     * Both fields start as empty strings, so a topic whose XML lacks ID or Name still returns
     * non-null values from its getters after parsing.
     */
    private String id = "";
    private String name = "";

    public CustomerServiceTopic()
    {
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException
    {
        int eventType = parser.next();
        while (XmlUtils.isWithinElement(parser, eventType, elementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtils.getLocalName(parser);
                // Tag names are compared without regard to case, and other children are skipped.
                // If ID or Name repeats, the last value is kept.
                if (tag.equalsIgnoreCase("ID"))
                {
                    // nextText leaves the parser on the end tag, and the next() that follows steps
                    // past it.
                    id = parser.nextText();
                }
                else if (tag.equalsIgnoreCase("Name"))
                {
                    name = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Reads in the same order writeToParcel writes, id then name, so the two must change together.
     */
    protected CustomerServiceTopic(Parcel in)
    {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android rebuilds topics from a Parcel through this, using the protected Parcel constructor.
     */
    public static final Creator<CustomerServiceTopic> CREATOR = new Creator<CustomerServiceTopic>()
    {
        @Override
        public CustomerServiceTopic createFromParcel(Parcel in)
        {
            return new CustomerServiceTopic(in);
        }

        @Override
        public CustomerServiceTopic[] newArray(int size)
        {
            return new CustomerServiceTopic[size];
        }
    };
}
