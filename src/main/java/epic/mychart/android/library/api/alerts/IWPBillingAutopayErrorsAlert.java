package epic.mychart.android.library.api.alerts;

/**
 * An alert that automatic bill payments failed.
 */
public interface IWPBillingAutopayErrorsAlert extends IWPAlert {
}
