package epic.mychart.android.library.api.alerts;

/**
 * An alert that prescription refills were delivered.
 */
public interface IWPRxRefillsDeliveredAlert extends IWPAlert {
}
