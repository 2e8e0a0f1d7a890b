// The server's answer to a refill request: its status, the payment result and the medications as they now stand.
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MedicationRefillResponse implements IParcelable {

    private String status;
    private PaymentResponse paymentResponse;
    /**
     * Raw lists of Medication items, as returned by XmlUtils.parseList. Each stays null when its
     * element is absent from the response.
     */
    private ArrayList refillDetails;
    private ArrayList displayList;

    public MedicationRefillResponse() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Changing either order corrupts the
     * other.
     */
    private MedicationRefillResponse(Parcel in) {
        status = in.readString();
        paymentResponse = in.readParcelable(PaymentResponse.class.getClassLoader());
        refillDetails = in.readArrayList(Medication.class.getClassLoader());
        displayList = in.readArrayList(Medication.class.getClassLoader());
    }

    public String getStatus() {
        return status;
    }

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    public ArrayList getRefillDetails() {
        return refillDetails;
    }

    public ArrayList getDisplayList() {
        return displayList;
    }

    @Override
    public void readFromXml(XmlPullParser parser, String end) throws IOException, XmlPullParserException {
        // Walks events until the end element named by end. Tag names are compared lower-cased with
        // Locale.US, so matching ignores case, and unknown tags are skipped.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "status":
                        status = parser.nextText();
                        break;
                    case "paymentresponse":
                        paymentResponse = new PaymentResponse();
                        // The nested response parses itself up to its own closing PaymentResponse
                        // element.
                        paymentResponse.readFromXml(parser, "PaymentResponse");
                        break;
                    case "refilldetails":
                        // Collects each Medication element until the closing RefillDetails
                        // element. DisplayList below is parsed the same way.
                        refillDetails = XmlUtils.parseList(parser, "Medication", "RefillDetails", Medication.class).getItems();
                        break;
                    case "displaylist":
                        displayList = XmlUtils.parseList(parser, "Medication", "DisplayList", Medication.class).getItems();
                        break;
                }
            }
            // Advances after each handled or skipped event. Skipped tags' children are visited and
            // ignored by the switch.
            event = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeParcelable(paymentResponse, flags);
        // Written with writeList and read back with Medication's class loader, so list items must
        // stay parcelable.
        dest.writeList(refillDetails);
        dest.writeList(displayList);
    }

    public static final Parcelable.Creator<MedicationRefillResponse> CREATOR = new Parcelable.Creator<MedicationRefillResponse>() {
        public MedicationRefillResponse createFromParcel(Parcel in) {
            return new MedicationRefillResponse(in);
        }

        public MedicationRefillResponse[] newArray(int size) {
            return new MedicationRefillResponse[size];
        }
    };
}
