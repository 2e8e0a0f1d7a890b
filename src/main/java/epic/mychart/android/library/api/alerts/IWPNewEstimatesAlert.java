package epic.mychart.android.library.api.alerts;

/**
 * An alert of new cost estimates.
 */
public interface IWPNewEstimatesAlert extends IWPAlert {
}
