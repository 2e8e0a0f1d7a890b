/*
 * Holds one reading from a goal's Readings list: display value, value title, numeric value, date
 * and compliance class. Goal's parser hands each Reading element to parseFromXml. The object also
 * survives an Android Parcel, with the date stored as epoch milliseconds or -1 for none, and the
 * compliance class stored by its constant name.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextHelper;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Reading
 */

public class Reading implements IParcelable {
    private String value;
    private String valueTitle;
    private Date date;
    private String numericValue;
    /**
     * Null for a freshly constructed Reading; parseFromXml sets it to UNKNOWN before reading, and
     * the Parcel constructor always sets it.
     */
    private ComplianceClassEnum complianceClass;

    public enum ComplianceClassEnum {
        COMPLIANT,
        NONCOMPLIANT,
        UNKNOWN;

        /**
         * Null input gives UNKNOWN. Otherwise the normalized text must equal "compliant" or
         * "noncompliant", and anything else, e.g. "partial", also gives UNKNOWN.
         */
        public static ComplianceClassEnum getEnum(String complianceClass) {
            ComplianceClassEnum comClass;
            if(complianceClass != null) {
                switch(TextHelper.normalizeString(complianceClass)) {
                    case "compliant":
                        comClass = COMPLIANT;
                        break;
                    case "noncompliant":
                        comClass = NONCOMPLIANT;
                        break;
                    default:
                        comClass = UNKNOWN;
                }
            } else {
                comClass = UNKNOWN;
            }

            return comClass;
        }
    }


    /**
     * Leaves every field null; callers are expected to fill it through parseFromXml.
     */
    public Reading() {
    }

    /**
     * Reads in writeToParcel order: value, numericValue, valueTitle, date millis, compliance name.
     */
    public Reading(Parcel in) {
        value = in.readString();
        numericValue = in.readString();
        valueTitle = in.readString();
        long longVal = in.readLong();
        // writeToParcel stores -1 for a missing date, so any negative value leaves date null.
        if(longVal >= 0) {
            date = new Date(longVal);
        }
        // valueOf needs the exact constant name that writeToParcel stored; any other string throws
        // IllegalArgumentException.
        complianceClass = ComplianceClassEnum.valueOf(in.readString());
    }

    @Override
    public void parseFromXml(XmlPullParser parser, String pullElementName) throws IOException, XmlPullParserException {
        // Resetting first means a Reading without a complianceclass element reports UNKNOWN rather
        // than null or a stale value.
        complianceClass = ComplianceClassEnum.UNKNOWN;
        int eventType = parser.next();
        String valStr;
        while (XmlUtils.isWithinElement(parser, eventType, pullElementName)) {
            String name;
            if(eventType == XmlPullParser.START_TAG) {
                name = TextHelper.normalizeString(XmlUtils.getLocalName(parser));
                switch(name) {
                    case "value":
                        value = parser.nextText();
                        break;
                    case "valuetitle":
                        valueTitle = parser.nextText();
                        break;
                    case "dateiso":
                        valStr = parser.nextText();
                        // The dateiso text is parsed with the SERVER_DATE format; the result
                        // becomes the reading's date.
                        date = DateUtil.parseDate(valStr, DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "numericvalue":
                        numericValue = parser.nextText();
                        break;
                    case "complianceclass":
                        complianceClass = ComplianceClassEnum.getEnum(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public ComplianceClassEnum getComplianceClass() {
        return complianceClass;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(numericValue);
        dest.writeString(valueTitle);
        // -1 marks a missing date for the Parcel constructor.
        dest.writeLong(date == null ? -1 : date.getTime());
        // Requires complianceClass to be set, i.e. the Reading was parsed or restored. toString
        // gives the constant name, e.g. "NONCOMPLIANT", which valueOf reads back.
        dest.writeString(complianceClass.toString());
    }

    public static final Parcelable.Creator<Reading> CREATOR = new Parcelable.Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };

    public String getValue() {
        return value;
    }

    public String getValueTitle() {
        return valueTitle;
    }
}
