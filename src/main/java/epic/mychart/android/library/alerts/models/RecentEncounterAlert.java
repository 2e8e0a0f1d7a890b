// An alert that the summary of a recent visit is ready; a tap opens the appointments.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class RecentEncounterAlert extends Alert implements IWPVisitSummaryAlert {
    private final String visitDAT;
    private final AlertFormattedDate date;

    public RecentEncounterAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        visitDAT = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VISIT_DAT);
        date = AlertFormattedDate.createIfVisible(context, dummyAlert, true);
    }

    /** @return the visit's id (DAT), which marks the visit's alert as viewed. */
    public String getVisitDAT() {
        return visitDAT;
    }

    @Override
    public String getDisplayString(Context context) {
        if (date == null) {
            return context.getString(R.string.wp_alert_recentencounter);
        }
        return context.getString(R.string.wp_alert_recentencounter_date, date.getFormattedDate());
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.APPOINTMENTS_LIST);
    }
}
