package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 *  Base class that represents the amounts shared by billing accounts and bills.
 */
public class BillingAmountBase
{
    /**
     * Fields have no defaults and stay null until the matching setter runs, so readers must handle
     * a missing balance, minimum due or payment plan.
     */
    protected BigDecimal balance;
    protected BigDecimal minimumDue;
    protected PaymentPlan paymentPlan;

    /**
     * Sets the payment plan for the bill or billing account.
     * @param paymentPlan New payment plan to set.
     */
    protected void setPaymentPlan(PaymentPlan paymentPlan)
    {
        this.paymentPlan = paymentPlan;
    }

    /**
     * Sets the minimum due for the bill or billing account.
     * @param minimumDue New minimum due to set.
     */
    protected void setMinimumDue(BigDecimal minimumDue)
    {
        this.minimumDue = minimumDue;
    }

    /**
     * Sets the stored balance for the bill or billing account.
     * @param balance New balance to set.
     */
    protected void setBalance(BigDecimal balance)
    {
        this.balance = balance;
    }
}
