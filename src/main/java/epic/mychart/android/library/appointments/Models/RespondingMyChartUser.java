// The MyChart user who answered a wait-list offer, as the server names them.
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
public class RespondingMyChartUser implements IParcelable {

    private String name;

    public RespondingMyChartUser() {
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    public RespondingMyChartUser(Parcel in) {
        name = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // Walks the children of the element named endTag and keeps only the text of a "name"
        // child, matched in any letter case.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            // Children with other names are stepped over. If several name children appear, the
            // last one wins.
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(xpp).toLowerCase(Locale.US).equals("name")) {
                // nextText returns the element's text and leaves the parser on its end tag, so the
                // next xpp.next() moves past it.
                name = xpp.nextText();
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
        dest.writeString(name);
    }

    public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator<RespondingMyChartUser>() {
        @Override
        public RespondingMyChartUser createFromParcel(Parcel in) {
            return new RespondingMyChartUser(in);
        }

        @Override
        public RespondingMyChartUser[] newArray(int size) {
            return new RespondingMyChartUser[size];
        }
    };
}
