package epic.mychart.android.library.healthsummary;

/**
 * Empty common base type.
 */
public abstract class HealthSummaryBase {
}
