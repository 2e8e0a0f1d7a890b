// An alert of new test results (all or outpatient ones); a tap opens the test results.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class LabResultAlert extends Alert implements IWPOutpatientLabsAlert {

    public LabResultAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getCountString(context, R.plurals.wp_alert_labs, R.plurals.wp_alert_labs_pt);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.TEST_RESULTS_LIST);
    }
}
