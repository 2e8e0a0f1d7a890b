// An alert inviting the user to sign up for paperless billing; a tap opens paperless statements.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class PaperlessSignupAlert extends Alert implements IWPPaperlessSignupAlert {

    public PaperlessSignupAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_paperless);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.PAPERLESS_STATEMENTS);
    }
}
