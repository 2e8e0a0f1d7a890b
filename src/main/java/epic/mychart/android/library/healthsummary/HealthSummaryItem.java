package epic.mychart.android.library.healthsummary;

/**
 * The base class for health summary list items, such as Immunization.
 */
public abstract class HealthSummaryItem {
}
