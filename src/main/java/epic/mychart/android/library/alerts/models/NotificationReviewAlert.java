// An alert asking the user to review how they are notified; it carries the email and phone on file; a tap opens the account settings.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class NotificationReviewAlert extends Alert implements IWPUpdateNotificationPreferencesAlert {
    private final String email;
    private final String phoneNumber;

    public NotificationReviewAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        email = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.EMAIL);
        phoneNumber = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.PHONE);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_notificationreview);
    }

    @Override
    public Intent getIntent(Context context) {
        return getFeatureIntent(context, BaseFeatureType.ACCOUNT_SETTINGS);
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
