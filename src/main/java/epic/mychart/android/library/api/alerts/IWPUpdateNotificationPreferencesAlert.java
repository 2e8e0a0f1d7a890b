package epic.mychart.android.library.api.alerts;

/**
 * An alert asking the patient to review notification preferences.
 */
public interface IWPUpdateNotificationPreferencesAlert extends IWPAlert {
}
