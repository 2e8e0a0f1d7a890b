package epic.mychart.android.library.api.alerts;

/**
 * An alert that prescription refills are ready.
 */
public interface IWPRxRefillsReadyAlert extends IWPAlert {
}
