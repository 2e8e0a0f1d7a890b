package epic.mychart.android.library.api.alerts;

/**
 * An alert that a visit summary is available.
 */
public interface IWPVisitSummaryAlert extends IWPAlert {
}
