package epic.mychart.android.library.api.alerts;

/**
 * An alert of new outpatient test results.
 */
public interface IWPOutpatientLabsAlert extends IWPAlert {
}
