package epic.mychart.android.library.api.alerts;

/**
 * An alert that a billing balance is due.
 */
public interface IWPBillingBalanceDueAlert extends IWPAlert {
}
