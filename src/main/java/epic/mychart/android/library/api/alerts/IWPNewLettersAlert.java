package epic.mychart.android.library.api.alerts;

/**
 * An alert of new letters.
 */
public interface IWPNewLettersAlert extends IWPAlert {
}
