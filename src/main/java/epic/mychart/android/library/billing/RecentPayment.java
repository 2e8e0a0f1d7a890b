// A payment recently made on a billing account: its amount and date.
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Filled either by parse from a server XML element or by the parcel constructor; a field stays
 * null when its child element is missing or the amount text is not a number.
 */
public class RecentPayment implements IParcelable {
    private BigDecimal amount;
    private Date date;

    public static final Parcelable.Creator<RecentPayment> CREATOR = new Creator<RecentPayment>() {
        @Override
        public RecentPayment createFromParcel(Parcel source) {
            return new RecentPayment(source);
        }

        @Override
        public RecentPayment[] newArray(int size) {
            return new RecentPayment[size];
        }
    };

    public RecentPayment() {}

    /**
     * Reads the fields in the order writeToParcel writes them, amount then date; changing one
     * order without the other mixes up the values.
     */
    public RecentPayment(Parcel source) {
        amount = (BigDecimal) source.readSerializable();
        date = (Date) source.readSerializable();
    }

    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        // Steps through the events after the opening tag until the parser leaves
        // parentElementName; child names are lowercased under the US locale, so "Amount" and
        // "AMOUNT" both match, and unknown children are passed over.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "amount":
                        try {
                            // Text that is not a decimal leaves amount as it was (null if never
                            // set) instead of failing the whole parse.
                            amount = new BigDecimal(parser.nextText());
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    case "date":
                        date = DateUtil.parseServerDate(parser.nextText());
                        break;
                }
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
        dest.writeSerializable(amount);
        dest.writeSerializable(date);
    }
}
