// The copay due for an appointment, as the server reports it.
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
 * The amount is kept as the text the server sent, with no numeric parsing or formatting. It stays
 * null if no amount tag appears.
 */
public class Copay implements IParcelable {

    private String amount;

    public Copay() {
    }

    public String getAmount() {
        return amount;
    }

    /**
     * This reads the single string that writeToParcel writes, so the two methods must change
     * together.
     */
    public Copay(Parcel in) {
        amount = in.readString();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        // This moves off the opening tag, then loops until isWithinElement sees endTag close.
        int event = xpp.next();
        while (XmlUtils.isWithinElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                final String localName = XmlUtils.getLocalName(xpp);
                // Only "amount" is recognised, and every other tag inside the element is passed
                // over.
                switch (localName.toLowerCase(Locale.US)) {
                    case "amount":
                        amount = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This writes only the amount, matching the one readString in the Parcel constructor.
        dest.writeString(amount);
    }

    public static final Parcelable.Creator<Copay> CREATOR = new Parcelable.Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay(in);
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };
}
