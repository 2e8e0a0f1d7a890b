package epic.mychart.android.library.api.alerts;

/**
 * An alert of new billing statements.
 */
public interface IWPNewBillingStatementsAlert extends IWPAlert {
}
