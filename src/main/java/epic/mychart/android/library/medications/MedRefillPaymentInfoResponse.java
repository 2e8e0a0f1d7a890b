/*
 * Holds the payment summary for a set of refill orders: the per-medication MedRefillOrder list,
 * the total estimated price, the total pre-authorization amount, and whether a payment gateway is
 * configured. readFromXml fills these from child elements and parses each list entry as a
 * MedRefillOrder through XmlUtils.parseList. The parcel form follows MedRefillOrder's layout: a
 * boolean array of null markers, then only the non-null totals, with the order list written last.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedRefillPaymentInfoResponse implements IParcelable {

    //region Members
    private ArrayList refillOrders;
    /**
     * Totals stay null when the server omits them or sends text that is not a valid decimal.
     */
    private BigDecimal totalEstimatedPrice;
    private BigDecimal totalPreAuthorizationAmount;
    private boolean gatewayConfigured;
    //endregion

    //region Getters

    public ArrayList getRefillOrders() { return refillOrders; }

    public BigDecimal getTotalEstimatedPrice() { return totalEstimatedPrice; }

    public BigDecimal getTotalPreAuthorizationAmount() { return totalPreAuthorizationAmount; }

    //endregion

    //region Setters

    public void setRefillOrders(ArrayList refillOrders) {
        this.refillOrders = refillOrders;
    }

    public void setTotalEstimatedPrice(BigDecimal totalEstimatedPrice) {
        this.totalEstimatedPrice = totalEstimatedPrice;
    }

    public void setTotalPreAuthorizationAmount(BigDecimal totalPreAuthorizationAmount) {
        this.totalPreAuthorizationAmount = totalPreAuthorizationAmount;
    }

    public void setGatewayConfigured(boolean gatewayConfigured) {
        this.gatewayConfigured = gatewayConfigured;
    }

    //endregion

    //region Constructors

    /**
     * Creates a new MedRefillPaymentInfoResponse object.
     */
    public MedRefillPaymentInfoResponse() { }

    /**
     * Reads refill payment information from xml provided from the server.
     */
    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                String tagName = XmlUtils.getLocalName(parser).toLowerCase(Locale.US);
                if (tagName.equals("medicationsrefillpaymentinformation")) {
                    // Entries are MedicationRefillPaymentInformation elements, read as
                    // MedRefillOrder items until the MedicationsRefillPaymentInformation close
                    // tag.
                    setRefillOrders(XmlUtils.parseList(parser, "MedicationRefillPaymentInformation", "MedicationsRefillPaymentInformation", MedRefillOrder.class).getItems());
                } else if (tagName.equals("gatewayconfigured")) {
                    // True only for "true" in any letter case; other text marks the gateway as not
                    // configured.
                    setGatewayConfigured(Boolean.valueOf(parser.nextText()));
                } else if (tagName.equals("totalestimatedprice")) {
                    // A malformed total such as "N/A" throws NumberFormatException, which is
                    // swallowed. Parsing then continues with the next element, and the total keeps
                    // its prior value.
                    try {
                        setTotalEstimatedPrice(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException nfe) {}
                } else if (tagName.equals("totalpreauthorizationamount")) {
                    try {
                        setTotalPreAuthorizationAmount(new BigDecimal(parser.nextText()));
                    } catch (NumberFormatException nfe) {}
                }
            }
            event = parser.next();
        }
    }

    //endregion

    //region Parcelable

    public static final Parcelable.Creator<MedRefillPaymentInfoResponse> CREATOR = new Parcelable.Creator<MedRefillPaymentInfoResponse>() {
        public MedRefillPaymentInfoResponse createFromParcel(Parcel in) { return new MedRefillPaymentInfoResponse(in); }
        public MedRefillPaymentInfoResponse[] newArray(int size) {
            return new MedRefillPaymentInfoResponse[size];
        }
    };

    public MedRefillPaymentInfoResponse(Parcel in) {
        // Flag 0 is gatewayConfigured. Flags 1 and 2 mark null totals whose strings were not
        // written, so each string is read only when its flag is false. The order must match
        // writeToParcel exactly: flags, estimated total, pre-authorization total, then the order
        // list.
        boolean[] boolArr = new boolean[3];
        in.readBooleanArray(boolArr);
        setGatewayConfigured(boolArr[0]);
        if (boolArr[1]) {
            totalEstimatedPrice = null;
        } else {
            setTotalEstimatedPrice(new BigDecimal(in.readString()));
        }
        if (boolArr[2]) {
            totalPreAuthorizationAmount = null;
        } else {
            setTotalPreAuthorizationAmount(new BigDecimal(in.readString()));
        }
        refillOrders = new ArrayList();
        // The list is read with MedRefillOrder's class loader so parceled MedRefillOrder elements
        // can be rebuilt through its CREATOR.
        in.readList(refillOrders, MedRefillOrder.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a configured gateway, an estimated total of 40.00 and no pre-authorization
        // total write {true, false, true}, then "40.00", then the order list. The reader skips the
        // missing total because flag 2 is true.
        dest.writeBooleanArray(new boolean[]{gatewayConfigured, totalEstimatedPrice == null, totalPreAuthorizationAmount == null});
        if (totalEstimatedPrice != null) {
            dest.writeString(totalEstimatedPrice.toString());
        }

        if (totalPreAuthorizationAmount != null) {
            dest.writeString(totalPreAuthorizationAmount.toString());
        }

        dest.writeList(refillOrders);
    }

    //endregion
}
