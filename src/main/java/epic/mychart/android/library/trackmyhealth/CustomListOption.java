/*
 * Holds one option of a custom list as three strings, an abbreviation, a value and a
 * patient-friendly name, filled either by readFromXml or from a Parcel. writeToParcel and the
 * Parcel constructor use the same field order, so the two must change together. getDisplayName,
 * which getName also returns, prefers the patient-friendly name and falls back to the value.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.Named;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An option of a custom list, read from XML.
 */
public class CustomListOption implements IParcelable, Named
{

    public static final Map registry = new HashMap();

    /**
     * These default to empty strings, so an option whose XML lacks one of these elements keeps ""
     * for it.
     */
    private String abbreviation = "";
    private String value = "";
    private String patientFriendlyName = "";

    /**
     * Constructor.
     */
    public CustomListOption()
    {
        super();
    }

    /**
     * Constructs a CustomListOption using the Parcel class.
     *
     * @param in The Parcel to read from.
     */
    public CustomListOption(Parcel in)
    {
        // Reads in the same order writeToParcel writes: abbreviation, value, then patient-friendly
        // name.
        abbreviation = in.readString();
        value = in.readString();
        patientFriendlyName = in.readString();
    }

    private void setAbbreviation(String abbreviation)
    {
        this.abbreviation = abbreviation;
    }

    @Override
    public void readFromXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
    {
        int eventType;
        String element;
        do
        {
            // Advances one parser event per pass until XmlUtils.isWithinElement reports the parser
            // has left the element named by tag; only start tags are examined, and elements other
            // than the three handled names are ignored.
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                // The case labels are compared with the normalized local name, so new labels must
                // be written in the form normalizeString produces.
                element = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                switch (element)
                {
                    case "abbreviation":
                        // nextText consumes the element's text up to its end tag, and entities are
                        // converted before the value is stored.
                        setAbbreviation(XmlUtils.convertXmlEntities(parser.nextText(), true));
                        break;

                    case "value":
                        setValue(XmlUtils.convertXmlEntities(parser.nextText(), true));
                        break;

                    case "patientfriendlyname":
                        setPatientFriendlyName(XmlUtils.convertXmlEntities(parser.nextText(), true));
                        break;
                }
            }
        }
        while (XmlUtils.isWithinElement(parser, eventType, tag));
    }

    /**
     * Returns the custom list option pfn or value.
     *
     * @return the custom list option pfn or value.
     */
    public String getDisplayName()
    {
        // Example: a blank patient-friendly name with value "Yes" displays "Yes", while a name
        // "Yes, daily" with the same value displays "Yes, daily".
        return StringUtils.isBlank(patientFriendlyName) ? value : patientFriendlyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the patient friendly name.
     */
    void setPatientFriendlyName(String patientFriendlyName)
    {
        this.patientFriendlyName = patientFriendlyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return getDisplayName();
    }

    /**
     * Sets the value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(abbreviation);
        dest.writeString(value);
        dest.writeString(patientFriendlyName);
    }

    /**
     * Used to regenerate the CustomListOption
     */
    public static final Parcelable.Creator<CustomListOption> CREATOR
            = new Parcelable.Creator<CustomListOption>()
    {
        @Override
        public CustomListOption createFromParcel(Parcel source)
        {
            return new CustomListOption(source);
        }

        @Override
        public CustomListOption[] newArray(int size)
        {
            return new CustomListOption[size];
        }
    };
}
