// An alert of health reminders due; a tap opens the health summary.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the base class holds what it takes from the DummyAlert.
 */
public class HealthReminderAlert extends Alert implements IWPHealthRemindersAlert {

    public HealthReminderAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Gives getCountString both wp_alert_healthadvisory and its _pt variant, the same pattern
        // as the letter and message alerts.
        return getCountString(context, R.plurals.wp_alert_healthadvisory, R.plurals.wp_alert_healthadvisory_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        // Targets HEALTH_SUMMARY, the only alert in this package that opens it.
        return getFeatureIntent(context, BaseFeatureType.HEALTH_SUMMARY);
    }
}
