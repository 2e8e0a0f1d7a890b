package epic.mychart.android.library.healthsummary;

/**
 * Represents an empty state item shown when there are no immunizations.
 * This item is added to the Immunizations health summary list if the user has screenings but no immunizations.
 */
public class NoImmunizationsNoticeItem extends HealthSummaryItem {}
