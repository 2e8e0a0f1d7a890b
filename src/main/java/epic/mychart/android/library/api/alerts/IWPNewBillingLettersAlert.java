package epic.mychart.android.library.api.alerts;

/**
 * An alert of new billing letters.
 */
public interface IWPNewBillingLettersAlert extends IWPAlert {
}
