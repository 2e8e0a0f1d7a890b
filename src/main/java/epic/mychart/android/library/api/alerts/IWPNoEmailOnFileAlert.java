package epic.mychart.android.library.api.alerts;

/**
 * An alert that no e-mail address is on file.
 */
public interface IWPNoEmailOnFileAlert extends IWPAlert {
}
