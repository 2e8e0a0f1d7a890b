package epic.mychart.android.library.api.alerts;

/**
 * An alert of an upcoming video visit.
 */
public interface IWPTelemedicineAlert extends IWPAlert {
}
