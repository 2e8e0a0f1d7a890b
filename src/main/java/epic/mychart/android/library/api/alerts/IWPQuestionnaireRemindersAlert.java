package epic.mychart.android.library.api.alerts;

/**
 * An alert of questionnaires to fill in.
 */
public interface IWPQuestionnaireRemindersAlert extends IWPAlert {
}
