/*
 * Pairs a row type number with a unit string, filled either from an XML element or from a Parcel.
 * readFromXml walks forward through events until isWithinElement reports that endElement has
 * closed, picking up type and unit along the way. writeToParcel and the Parcel constructor must
 * keep the same int-then-string order.
 */
package epic.mychart.android.library.healthlinks;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents an allowed data row type and its unit.
 */
public class AllowedRowInformation implements IParcelable
{
    public static final Parcelable.Creator<AllowedRowInformation> CREATOR = new Parcelable.Creator<AllowedRowInformation>()
    {
        @Override
        public AllowedRowInformation createFromParcel(Parcel parcel)
        {
            return new AllowedRowInformation(parcel);
        }

        @Override
        public AllowedRowInformation[] newArray(int i)
        {
            return new AllowedRowInformation[i];
        }
    };

    /**
     * type stays -1 when no type element is read or its text is not an integer. unit stays empty
     * when no unit element is read.
     */
    private int type = -1;
    private String unit = "";



    //region IParcelable

    public AllowedRowInformation()
    {
    }

    public AllowedRowInformation(Parcel parcel)
    {
        // Reads in the order writeToParcel writes: type first, then unit.
        this.type = parcel.readInt();
        this.unit = parcel.readString();
    }

    @Override
    public void readFromXml(XmlPullParser parser, String endElement) throws IOException, XmlPullParserException
    {
        // This local shadows the field: it holds the parser event code, while this.type is the row
        // type.
        int type;

        do
        {
            type = parser.next();

            if (type == XmlPullParser.START_TAG)
            {
                String name = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                // Names are normalized before they are compared with the lower-case labels. Child
                // elements with other names are skipped.
                switch (name)
                {
                    case "type":
                        // Non-numeric text is ignored, which keeps the previous type, -1 unless an
                        // earlier type element set it.
                        try
                        {
                            this.type = Integer.parseInt(parser.nextText());
                        }
                        catch (NumberFormatException e)
                        {
                            // Do nothing.
                        }
                        break;
                    case "unit":
                        this.unit = parser.nextText();
                        break;
                }
            }
        }
        while (XmlUtils.isWithinElement(parser, type, endElement));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.type);
        parcel.writeString(this.unit);
    }

    //endregion

    public int getType()
    {
        return type;
    }

    public String getUnit()
    {
        return unit;
    }
}
