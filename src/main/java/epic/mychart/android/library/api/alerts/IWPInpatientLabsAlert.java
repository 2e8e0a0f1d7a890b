package epic.mychart.android.library.api.alerts;

/**
 * An alert of new inpatient test results.
 */
public interface IWPInpatientLabsAlert extends IWPAlert {
}
