/*
 * Holds the detail of one billed account: demographics, payment plan, statement and recent-payment
 * lists, balance, minimum due and two statement flags. parse fills it from XML, handing nested
 * elements to the child types' own parse methods and to XmlUtils.parseList. The private Parcel
 * constructor rebuilds it from what writeToParcel wrote. Balance, minimum due and payment plan are
 * inherited from BillingAmountBase.
 */
package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.DeliveryMethodListImpl;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the bill details for an account
 */
public class BillDetail extends BillingAmountBase implements IParcelable {
    private AccountDemographics accountDemographics;
    private DeliveryMethodListImpl statements;
    private DeliveryMethodListImpl recentPayments;
    private boolean recentStatementsEnabled;
    private boolean unviewableStatementsAvailable;

    /**
     * Parcelable Creator for BillDetail
     */
    public static final Parcelable.Creator<BillDetail> CREATOR = new Creator<BillDetail>() {
        @Override
        public BillDetail createFromParcel(Parcel source) {
            return new BillDetail(source);
        }

        @Override
        public BillDetail[] newArray(int size) {
            return new BillDetail[size];
        }
    };

    /**
     * No-arg constructor
     */
    public BillDetail() {
        super();
    }

    /**
     * Full constructor for BillDetail
     * @param source the parcelable to copy
     */
    private BillDetail(Parcel source) {
        super();
        // The reads follow writeToParcel: demographics, payment plan, statements bundle, payments
        // bundle, balance null-flag, optional balance, minimum due, then the two statement flags.
        accountDemographics = source.readParcelable(AccountDemographics.class.getClassLoader());
        paymentPlan = source.readParcelable(PaymentPlan.class.getClassLoader());
        Bundle statementsBundle = source.readBundle();
        // A null bundle, which writeToParcel writes for a null list, comes back as a null list
        // rather than an empty one.
        setStatements(statementsBundle == null ? null : new DeliveryMethodListImpl(statementsBundle));
        Bundle paymentsBundle = source.readBundle();
        setRecentPayments(paymentsBundle == null ? null : new DeliveryMethodListImpl(paymentsBundle));
        // The one-element flag array says whether the balance was null, and a balance string
        // follows only when it is false; a balance of 12.50 is read as flag false, then "12.50".
        boolean[] nullFlags = new boolean[1];
        source.readBooleanArray(nullFlags);
        if (nullFlags[0]) {
            setBalance(null);
        } else {
            setBalance(new BigDecimal(source.readString()));
        }
        // A null minimum due was written as an empty string, and new BigDecimal("") throws
        // NumberFormatException, so the catch leaves minimumDue unassigned here.
        try {
            minimumDue = new BigDecimal(source.readString());
        } catch (NumberFormatException ignored) {
        }
        // The two flags were written as 1 or 0; any nonzero int reads as true.
        recentStatementsEnabled = source.readInt() != 0;
        unviewableStatementsAvailable = source.readInt() != 0;
    }

    /**
     * Sets the AccountDemographics object
     */
    private void setAccountDemographics(AccountDemographics accountDemographics) {
        this.accountDemographics = accountDemographics;
    }

    private void setRecentPayments(DeliveryMethodListImpl recentPayments) {
        this.recentPayments = recentPayments;
    }

    private void setRecentStatementsEnabled(boolean recentStatementsEnabled) {
        this.recentStatementsEnabled = recentStatementsEnabled;
    }

    private void setUnviewableStatementsAvailable(boolean unviewableStatementsAvailable) {
        this.unviewableStatementsAvailable = unviewableStatementsAvailable;
    }

    public boolean isUnviewableStatementsAvailable() {
        return unviewableStatementsAvailable;
    }

    /**
     * Returns the list of statements for this account
     * @return the statements list
     */
    public DeliveryMethodListImpl getStatements() {
        return statements;
    }

    public void setStatements(DeliveryMethodListImpl statements) {
        this.statements = statements;
    }

    /**
     * Reads the bill details from the given XML element.
     */
    @Override
    public void parse(XmlPullParser parser, String parentElementName) throws IOException, XmlPullParserException {
        // Walks the children of the parent element, dispatching on the lower-cased local name;
        // names not listed are skipped and a missing element leaves its field unchanged.
        int event = parser.next();
        while (XmlUtils.isWithinElement(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtils.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "outstandingbalance":
                        // Text that is not a number, such as "abc", throws NumberFormatException
                        // and leaves the balance unchanged.
                        try {
                            setBalance(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException ignored) {
                        }
                        break;
                    case "recentstatementsenabled":
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text gives false.
                        setRecentStatementsEnabled(Boolean.valueOf(parser.nextText()));
                        break;
                    case "accountdemographics":
                        AccountDemographics accountDemographics = new AccountDemographics();
                        // The nested parser is given the element's expected name so it knows where
                        // the block ends.
                        accountDemographics.parse(parser, "AccountDemographics");
                        setAccountDemographics(accountDemographics);
                        break;
                    case "paymentplan":
                        PaymentPlan paymentPlan = new PaymentPlan();
                        paymentPlan.parse(parser, "PaymentPlan");
                        setPaymentPlan(paymentPlan);
                        break;
                    case "statements":
                        setStatements(
                                XmlUtils.parseList(parser, "Statement", "Statements", Statement.class));
                        break;
                    case "recentpayments":
                        setRecentPayments(XmlUtils
                                .parseList(parser, "RecentPayment", "RecentPayments", RecentPayment.class));
                        break;
                    case "unviewablestatementsavailable":
                        setUnviewableStatementsAvailable(Boolean.valueOf(parser.nextText()));
                        break;
                    // Sets the minimum due; as with the balance, unparseable text leaves it
                    // unchanged.
                    case "amountdue":
                        try {
                            setMinimumDue(new BigDecimal(parser.nextText()));
                        }
                        catch (NumberFormatException ignored) {
                        }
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
        // Field order here is the contract the private Parcel constructor reads back; a new field
        // must be added at the same position in both.
        dest.writeParcelable(accountDemographics, flags);
        dest.writeParcelable(paymentPlan, flags);
        // Both lists are written as bundles; a null list is written as a null bundle.
        dest.writeBundle(statements == null ? null : statements.toBundle());
        dest.writeBundle(recentPayments == null ? null : recentPayments.toBundle());
        // The balance string is written only when the flag is false, so a null balance adds
        // nothing after the flag.
        dest.writeBooleanArray(new boolean[]{balance == null});
        if (balance != null) {
            dest.writeString(balance.toString());
        }
        // An empty string stands for a null minimum due and is read back by hitting the
        // NumberFormatException catch.
        dest.writeString(minimumDue == null ? "" : minimumDue.toString());
        dest.writeInt(recentStatementsEnabled ? 1 : 0);
        dest.writeInt(unviewableStatementsAvailable ? 1 : 0);
    }
}
