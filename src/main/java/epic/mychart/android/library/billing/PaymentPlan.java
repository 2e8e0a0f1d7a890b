// A payment plan set up on a billing account or bill; an element without an ID means no plan.
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PaymentPlan implements IParcelable {
    /**
     * Null until parse finds an ID element, and stays null when the element has none.
     */
    private String id;

    public static final Parcelable.Creator<PaymentPlan> CREATOR = new Creator<PaymentPlan>() {
        @Override
        public PaymentPlan createFromParcel(Parcel source) {
            return new PaymentPlan(source);
        }

        @Override
        public PaymentPlan[] newArray(int size) {
            return new PaymentPlan[size];
        }
    };

    /**
     * Empty constructor for building the plan from XML through parse.
     */
    public PaymentPlan() {}

    public PaymentPlan(Parcel source) {
        // The parcel holds only the id, read in the same order writeToParcel writes it; a null id
        // comes back as null.
        id = source.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Reads events until XmlUtils reports the parser has left parentElementName; the ID tag
        // matches in any letter case, and if several appear the last one wins.
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG && XmlUtils.getLocalName(parser).equalsIgnoreCase("ID")) {
                id = parser.nextText();
            }
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
