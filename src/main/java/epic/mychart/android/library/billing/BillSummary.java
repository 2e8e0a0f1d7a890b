/*
 * Holds the summary of one billed account: the account, its billing account type, the most recent
 * payment and statement, payment plan, balance and minimum due. It also records whether payment is
 * accepted and whether there is new information. parse fills it from XML, passing nested elements
 * to the child types' parse methods, and the Parcel constructor rebuilds it from what
 * writeToParcel wrote in the same order. The nested BillingAccountType maps the XML codes "0", "1"
 * and "2" to PB, HB and SBO, while the Parcel carries the constant's name instead.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the bill summary for an account
 */
public class BillSummary extends BillingAmountBase implements IParcelable {
    private Account account;
    private BillingAccountType billingAccountType;
    private RecentPayment recentPayment;;
    private Statement recentStatement;
    private boolean acceptPayment;
    private boolean hasNewInfo;

    /**
     * Parcelable Creator for BillSummary
     */
    public static final Parcelable.Creator<BillSummary> CREATOR = new Creator<BillSummary>() {
        @Override
        public BillSummary createFromParcel(Parcel source) {
            return new BillSummary(source);
        }

        @Override
        public BillSummary[] newArray(int size) {
            return new BillSummary[size];
        }
    };

    /**
     * No-arg constructor for the BillSummary object
     */
    public BillSummary() {
        super();
    }

    /**
     * Full constructor for BillSummary
     * @param source the Parcelable to be copied
     */
    public BillSummary(Parcel source) {
        super();
        // The three flags are, in order: balance is null, acceptPayment, hasNewInfo; a balance
        // string follows only when the first is false.
        boolean[] flags = new boolean[3];
        source.readBooleanArray(flags);

        if (flags[0])
            setBalance(null);
        else
            setBalance(new BigDecimal(source.readString()));
        setAcceptPayment(flags[1]);
        setHasNewInfo(flags[2]);

        // The type was written as its constant name, or as an empty string for null; valueOf("HB")
        // gives HB, while valueOf("") throws IllegalArgumentException and ends up as null.
        try {
            billingAccountType = BillingAccountType.valueOf(source.readString());
        } catch (IllegalArgumentException e) {
            billingAccountType = null;
        }

        // Order must match writeToParcel: account, recent payment, payment plan, recent statement,
        // then the minimum due string.
        account = source.readParcelable(Account.class.getClassLoader());
        recentPayment = source.readParcelable(RecentPayment.class.getClassLoader());
        paymentPlan = source.readParcelable(PaymentPlan.class.getClassLoader());
        recentStatement = source.readParcelable(Statement.class.getClassLoader());
        // An empty string, written for a null minimum due, fails to parse and leaves minimumDue
        // unassigned here.
        try {
            minimumDue = new BigDecimal(source.readString());
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Represents a billing account type
     */
    public enum BillingAccountType {
        /**
         * The numeric values match the XML codes getEnum accepts.
         */
        PB (0),
        HB (1),
        SBO (2);

        int value;

        BillingAccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gets the enum value for the given String
         * @param value the String to parse
         * @return the BillingAccountType enum value
         */
        public static BillingAccountType getEnum(String value) {
            // Maps the XML code to a constant, so "2" gives SBO. Any other text, such as "3" or
            // "HB", gives null, and a null argument throws NullPointerException from the string
            // switch.
            switch (value) {
                case "0":
                    return PB;
                case "1":
                    return HB;
                case "2":
                    return SBO;
            }
            return null;
        }
    }

    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        // Children are matched by lower-cased local name; unknown ones are skipped and missing
        // ones leave their field unchanged.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "outstandingbalance":
                        try {
                            setBalance(new BigDecimal(parser.nextText()));
                        } catch (NumberFormatException ignored) {
                        }
                        break;
                    case "account":
                        Account data = new Account();
                        data.parse(parser, "Account");
                        setAccount(data);
                        break;
                    case "billingaccounttype":
                        // An unrecognised code sets the type to null, overwriting any earlier
                        // value.
                        setBillingAccountType(BillingAccountType.getEnum(parser.nextText()));
                        break;
                    case "recentpayment":
                        RecentPayment recentPayment = new RecentPayment();
                        recentPayment.parse(parser, "RecentPayment");
                        setRecentPayment(recentPayment);
                        break;
                    case "acceptpayment":
                        setAcceptPayment(Boolean.valueOf(parser.nextText()));
                        break;
                    case "hasnewinfo":
                        setHasNewInfo(Boolean.valueOf(parser.nextText()));
                        break;
                    case "paymentplan":
                        PaymentPlan paymentPlan = new PaymentPlan();
                        paymentPlan.parse(parser, "PaymentPlan");
                        // A plan is kept only when its parsed ID is non-null; otherwise any
                        // earlier plan stays in place.
                        if(paymentPlan.getId() != null) {
                            setPaymentPlan(paymentPlan);
                        }
                        break;
                    case "recentstatement":
                        final Statement recentStatement = new Statement();
                        recentStatement.parse(parser, "RecentStatement");
                        // Same rule as the payment plan: a statement without an ID is dropped.
                        if(recentStatement.getId() != null) {
                            setRecentStatement(recentStatement);
                        }
                        break;
                    case "amountdue":
                        try {
                            setMinimumDue(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException ignored) {
                        }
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

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setBillingAccountType(BillingAccountType billingAccountType) {
        this.billingAccountType = billingAccountType;
    }

    public void setRecentPayment(RecentPayment recentPayment) { this.recentPayment = recentPayment; }

    public void setRecentStatement(Statement recentStatement) { this.recentStatement = recentStatement; }

    public void setAcceptPayment(boolean acceptPayment) { this.acceptPayment = acceptPayment; }

    public void setHasNewInfo(boolean hasNewInfo) { this.hasNewInfo = hasNewInfo; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three flags the Parcel constructor reads first; the balance string follows
        // only when the balance is non-null.
        dest.writeBooleanArray(new boolean[] {balance == null, acceptPayment, hasNewInfo});

        if (balance != null) {
            dest.writeString(balance.toString());
        }

        // The constant's name is written, not its numeric value, because the reading side uses
        // valueOf.
        dest.writeString(billingAccountType == null ? "" : billingAccountType.name());
        dest.writeParcelable(account, flags);
        dest.writeParcelable(recentPayment, flags);
        dest.writeParcelable(paymentPlan, flags);
        dest.writeParcelable(recentStatement, flags);
        // A null minimum due is written as an empty string, which the reading side's catch turns
        // back into no assignment.
        dest.writeString((minimumDue != null) ? minimumDue.toString() : "");
    }
}
