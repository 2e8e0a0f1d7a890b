package epic.mychart.android.library.api.alerts;

/**
 * An alert that the password will expire soon.
 */
public interface IWPPasswordExpireAlert extends IWPAlert {
}
