package epic.mychart.android.library.api.alerts;

/**
 * An alert that prescription refills are due.
 */
public interface IWPRxRefillsDueAlert extends IWPAlert {
}
