// Where an appointment takes place within its department: a description, the unit and the location's time zone.
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fields stay null until parseXml or the Parcel constructor fills them. A tag that is missing from
 * the XML leaves its getter returning null.
 */
public class AppointmentLocation implements IParcelable {

    private String description;
    private String unit;
    private String timeZoneId;

    public AppointmentLocation() {
    }

    /**
     * The fields are read in the same order writeToParcel writes them: description, unit, then
     * timeZoneId. Changing one order without the other would put values into the wrong fields.
     */
    public AppointmentLocation(Parcel in) {
        description = in.readString();
        unit = in.readString();
        timeZoneId = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // The first next() moves off the element's own start tag. The loop then visits each event
        // until isWithinElement reports that endTag has closed.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Names are lowercased with Locale.US, so "TimeZoneId" and "timezoneid" both
                // match. Any other tag is passed over one event at a time, and a listed name
                // nested inside it is still read.
                switch (XmlUtils.getLocalName(xpp).toLowerCase(Locale.US)) {
                    case "description":
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the next() at the bottom of the loop moves past it.
                        description = xpp.nextText();
                        break;
                    case "unit":
                        unit = xpp.nextText();
                        break;
                    case "timezoneid":
                        timeZoneId = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so it reports no special contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(unit);
        dest.writeString(timeZoneId);
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };
}
