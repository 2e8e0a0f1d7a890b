package epic.mychart.android.library.api.alerts;

/**
 * An alert of new insurance invoices.
 */
public interface IWPNewInsuranceInvoicesAlert extends IWPAlert {
}
