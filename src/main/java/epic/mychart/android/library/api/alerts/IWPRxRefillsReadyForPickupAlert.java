package epic.mychart.android.library.api.alerts;

/**
 * An alert that prescription refills are ready for pickup.
 */
public interface IWPRxRefillsReadyForPickupAlert extends IWPAlert {
}
