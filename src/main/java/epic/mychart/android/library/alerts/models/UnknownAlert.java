// An alert of a type this app does not know; it is summed up with the patient's other such alerts and shown on the website.
package epic.mychart.android.library.alerts.models;

import android.content.Context;

import epic.mychart.android.library.R;

public class UnknownAlert extends Alert {

    public UnknownAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_webonly_pt, 0);
    }

    @Override
    public boolean isHandledElsewhere() {
        return true;
    }
}
