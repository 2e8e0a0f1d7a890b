// A billing statement of an account: its record, date, amount and whether the patient has read it.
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
 * Built by parse from a server XML element or by the parcel constructor; the getters return the
 * parsed values unchanged, null where the element lacked that child.
 */
public class Statement implements IParcelable {
    private String id;
    private String billingAccountId;
    private String statementRecordId;
    private BillSummary.BillingAccountType billingAccountType;
    private Date statementDate;
    private BigDecimal amount;
    /**
     * Stays false unless an isread child holds "true" in any case; Boolean.parseBoolean turns any
     * other text into false.
     */
    private boolean read;

    public static final Parcelable.Creator<Statement> CREATOR = new Creator<Statement>() {
        @Override
        public Statement createFromParcel(Parcel source) {
            return new Statement(source);
        }

        @Override
        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    };

    public Statement() {}

    /**
     * Field order must mirror writeToParcel exactly: three strings, then the account type, date
     * and amount as serializables, then read as an int.
     */
    public Statement(Parcel source) {
        id = source.readString();
        billingAccountId = source.readString();
        statementRecordId = source.readString();
        billingAccountType = (BillSummary.BillingAccountType) source.readSerializable();
        statementDate = (Date) source.readSerializable();
        amount = (BigDecimal) source.readSerializable();
        // The flag travels as 1 or 0; any other value reads as false.
        read = source.readInt() == 1;
    }

    public String getId() {
        return id;
    }

    public String getBillingAccountId() {
        return billingAccountId;
    }

    public String getStatementRecordId() {
        return statementRecordId;
    }

    public BillSummary.BillingAccountType getBillingAccountType() {
        return billingAccountType;
    }

    public Date getStatementDate() {
        return statementDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Loops until the parser leaves parentElementName; tag names are lowercased under the US
        // locale, so matching ignores case, and unknown children are skipped.
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        id = parser.nextText();
                        break;
                    case "billingaccountid":
                        billingAccountId = parser.nextText();
                        break;
                    case "statementrecordid":
                        statementRecordId = parser.nextText();
                        break;
                    case "billingaccounttype":
                        // The account type is mapped from its text by
                        // BillSummary.BillingAccountType.getEnum.
                        billingAccountType = BillSummary.BillingAccountType.getEnum(parser.nextText());
                        break;
                    case "date":
                        // The date text is read in the server date format that DateUtil parses.
                        statementDate = DateUtil.parseServerDate(parser.nextText());
                        break;
                    case "amount":
                        try {
                            // A non-numeric amount is swallowed and keeps any earlier value, so
                            // one bad field does not abort the statement.
                            amount = new BigDecimal(parser.nextText());
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    case "isread":
                        read = Boolean.parseBoolean(parser.nextText());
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
        dest.writeString(id);
        dest.writeString(billingAccountId);
        dest.writeString(statementRecordId);
        dest.writeSerializable(billingAccountType);
        dest.writeSerializable(statementDate);
        dest.writeSerializable(amount);
        // Written as 1 or 0 to match the constructor's readInt() == 1 check.
        dest.writeInt(read ? 1 : 0);
    }
}
