// One procedure of a surgical case, by name.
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
 * Holds one field, the name. It is filled from XML by parseXml or from a Parcel by the Parcel
 * constructor.
 */
public class SurgicalProcedure implements IParcelable {

    private String name;

    public SurgicalProcedure() {
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    public SurgicalProcedure(Parcel in) {
        name = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Reads children until XmlUtils.isWithinElement no longer holds for endTag. Tag names are
        // compared lowercased with Locale.US.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                switch (localName.toLowerCase(Locale.US)) {
                    // Only a name child is read; every other child is stepped over. If name
                    // appears twice, the last one wins.
                    case "name":
                        name = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single string, matching the Parcel constructor.
        dest.writeString(name);
    }

    public static final Parcelable.Creator<SurgicalProcedure> CREATOR = new Parcelable.Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel in) {
            return new SurgicalProcedure(in);
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };
}
