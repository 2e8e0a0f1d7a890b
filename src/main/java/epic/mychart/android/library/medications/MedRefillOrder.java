/*
 * Holds one medication's refill order data from the server: order ID, estimated price,
 * pre-authorization amount, and whether it can be ordered. readFromXml fills the fields from child
 * elements. The parcel form writes a three-flag boolean array first, so the reader knows which
 * optional price strings follow.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillOrder implements IParcelable {

    //region Members
    private String orderId;
    /**
     * Kept as BigDecimal so the server's decimal text is stored without binary rounding.
     */
    private BigDecimal estimatedPrice;
    private BigDecimal preAuthorizationAmount;
    private boolean canOrder;
    //endregion

    //region Getters

    public BigDecimal getEstimatedPrice() {
        return estimatedPrice;
    }

    //endregion

    //region Setters

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setEstimatedPrice(BigDecimal estimatedPrice) {
        this.estimatedPrice = estimatedPrice;
    }

    public void setCanOrder(boolean canOrder) {
        this.canOrder = canOrder;
    }

    public String getOrderId() { return orderId; }

    public void setPreAuthorizationAmount(BigDecimal preAuthorizationAmount) {
        this.preAuthorizationAmount = preAuthorizationAmount;
    }

    //endregion

    //region Constructors

    /**
     * Creates a new MedRefillOrder object
     */
    public MedRefillOrder() { }

    /**
     * Reads refill order state from xml provided from the server.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        // Unknown child tags are skipped. A price whose text is not a valid decimal is ignored,
        // leaving the field at its previous value (null on a new object).
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                if (tagName.equals("orderid")) {
                    setOrderId(parser.nextText());
                } else if (tagName.equals("estimatedprice")) {
                    try {
                        setEstimatedPrice(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException nfe) {}
                } else if (tagName.equals("preauthorizationamount")) {
                    try {
                        setPreAuthorizationAmount(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException nfe) {}
                } else if (tagName.equals("canorder")) {
                    // Boolean.valueOf is true only for "true" in any letter case; any other text,
                    // including "1", gives false.
                    setCanOrder(Boolean.valueOf(parser.nextText()));
                }
            }
            event = parser.next();
        }
    }

    //endregion

    //region Parcelable

    public static final Creator<MedRefillOrder> CREATOR = new Creator<MedRefillOrder>() {
        public MedRefillOrder createFromParcel(Parcel in) { return new MedRefillOrder(in); }
        public MedRefillOrder[] newArray(int size) {
            return new MedRefillOrder[size];
        }
    };

    public MedRefillOrder(Parcel in) {
        // Flag 0 is canOrder. Flags 1 and 2 are true when the matching price was null, in which
        // case no string was written for it. Reads must follow the write order in writeToParcel:
        // flags, order ID, estimated price, then pre-authorization amount.
        boolean[] boolArr = new boolean[3];
        in.readBooleanArray(boolArr);
        setCanOrder(boolArr[0]);
        setOrderId(in.readString());
        if (boolArr[1]) {
            setEstimatedPrice(null);
        } else {
            setEstimatedPrice(new BigDecimal(in.readString()));
        }
        if (boolArr[2]) {
            setPreAuthorizationAmount(null);
        } else {
            setPreAuthorizationAmount(new BigDecimal(in.readString()));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: canOrder true, estimatedPrice 12.50 and a null pre-authorization write {true,
        // false, true}, the order ID, then "12.50". BigDecimal.toString keeps the scale, so the
        // reader rebuilds 12.50 exactly.
        dest.writeBooleanArray(new boolean[] {canOrder, estimatedPrice == null, preAuthorizationAmount == null});
        dest.writeString(orderId);

        if (estimatedPrice != null) {
            dest.writeString(estimatedPrice.toString());
        }

        if (preAuthorizationAmount != null) {
            dest.writeString(preAuthorizationAmount.toString());
        }
    }

    //endregion
}
