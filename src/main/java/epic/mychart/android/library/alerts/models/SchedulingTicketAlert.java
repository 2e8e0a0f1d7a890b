// An alert of appointments the patient is invited to schedule; a tap opens ticket scheduling.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Keeps no state of its own; the base class holds what it takes from the DummyAlert.
 */
public class SchedulingTicketAlert extends Alert implements IWPSchedulingTicketAlert {

    public SchedulingTicketAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        // One fixed string that does not include the count, unlike the plurals-based alerts.
        return context.getString(R.string.wp_alert_schedulingticket);
    }

    @Override
    public Intent getIntent(Context context) {
        // Targets SCHEDULING_TICKETS through the base class's getFeatureIntent.
        return getFeatureIntent(context, BaseFeatureType.SCHEDULING_TICKETS);
    }
}
