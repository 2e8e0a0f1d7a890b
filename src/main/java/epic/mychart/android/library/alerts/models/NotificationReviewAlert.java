// An alert asking the user to review how they are notified; a tap opens the notification settings with the email and phone on file.
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPUpdateNotificationPreferencesAlert;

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
        return NotificationPreferencesActivity.createIntentForContact(context, this);
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
