package epic.mychart.android.library.api.alerts;

/**
 * An alert of new financial assistance letters.
 */
public interface IWPNewFinancialAssistanceLettersAlert extends IWPAlert {
}
