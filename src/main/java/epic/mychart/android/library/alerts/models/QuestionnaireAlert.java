// An alert of questionnaires to fill out; a tap opens the questionnaires.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; text and target come from fixed resources plus what the base class
 * takes from the DummyAlert.
 */
public class QuestionnaireAlert extends Alert implements IWPQuestionnaireRemindersAlert {

    public QuestionnaireAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Supplies both wp_alert_questionnaire and its _pt variant to getCountString in the base
        // class.
        return getCountString(context, R.plurals.wp_alert_questionnaire, R.plurals.wp_alert_questionnaire_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Targets QUESTIONNAIRES through the base class's getFeatureIntent.
        return getFeatureIntent(context, BaseFeatureType.QUESTIONNAIRES);
    }
}
