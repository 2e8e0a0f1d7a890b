package epic.mychart.android.library.api.alerts;

/**
 * The date and time of an alert, already formatted for display.
 */
public interface IWPFormattedDate {
    String getFormattedDate();

    String getFormattedTime();

    boolean isToday();
}
