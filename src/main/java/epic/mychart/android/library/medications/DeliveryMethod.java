/*
 * Holds one delivery option for a medication refill: a type (pickup, mail or courier) and the
 * payment methods allowed with it. readFromXml fills both from a server element, where the type
 * arrives as its numeric id. The parcel form instead stores the type by enum constant name and the
 * payment list as a generic list, so the two formats cannot be swapped for each other.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeliveryMethod implements IParcelable {

    public enum DeliveryMethodType {
        Pickup(1),
        Mail(2),
        Courier(3);

        private int id;
        DeliveryMethodType(int id) {
            this.id = id;
        }
        /**
         * Maps the server's numeric text to a constant by exact string match, so "2" gives Mail.
         * Any other text, including " 2" or "02", returns null instead of throwing.
         */
        public static DeliveryMethodType getEnum(String value) {
            if (value.equals("1")) {
                return Pickup;
            } else if (value.equals("2")) {
                return Mail;
            } else if (value.equals("3")) {
                return Courier;
            } else {
                return null;
            }
        }
        public int getID() {
            return id;
        }
    }

    //region Members
    private DeliveryMethodType type;
    private ArrayList paymentMethods;
    //endregion

    //region Getters

    public DeliveryMethodType getType() {
        return type;
    }

    public ArrayList getPaymentMethods() {
        return paymentMethods;
    }

    //endregion

    //region Setters

    public void setType(DeliveryMethodType type) {
        this.type = type;
    }

    public void setPaymentMethods(ArrayList paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    //endregion

    //region Constructors

    /**
     * Creates a new DeliveryMethod object
     */
    public DeliveryMethod() { }

    /**
     * Creates a new DeliveryMethod object
     */
    public DeliveryMethod(DeliveryMethodType type) {
        this.type = type;
    }

    /**
     * Reads delivery method state from xml provided from the server.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are lower-cased with Locale.US, so matching does not depend on the
                // device locale or on the server's capitalization.
                String tagName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                if (tagName.equals("type")) {
                    setType(DeliveryMethodType.getEnum(parser.nextText()));
                } else if (tagName.equals("paymentmethods")) {
                    // The payment list is parsed as Category items, each wrapped in a WPObject
                    // element, and parsing stops at the PaymentMethods close tag.
                    setPaymentMethods(XmlUtils.parseList(parser, "WPObject", "PaymentMethods", Category.class).getItems());
                }
            }
            event = parser.next();
        }
    }

    //endregion

    //region Parcelable

    public static final Creator<DeliveryMethod> CREATOR = new Creator<DeliveryMethod>() {
        public DeliveryMethod createFromParcel(Parcel in) { return new DeliveryMethod(in); }
        public DeliveryMethod[] newArray(int size) {
            return new DeliveryMethod[size];
        }
    };

    public DeliveryMethod(Parcel in) {
        try {
            // A null type is parceled as an empty string. valueOf("") throws
            // IllegalArgumentException, which is mapped back to a null type, so a null type
            // round-trips as "" and then null.
            this.type = DeliveryMethodType.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            this.type = null;
        }
        paymentMethods = new ArrayList();
        in.readList(paymentMethods, Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (type name, then payment list) must match the read order in the Parcel
        // constructor.
        dest.writeString(type == null ? "" : type.name());
        dest.writeList(paymentMethods);
    }

    //endregion

}
