package epic.mychart.android.library.api.alerts;

/**
 * An alert of health reminders that are due.
 */
public interface IWPHealthRemindersAlert extends IWPAlert {
}
